package br.com.brisatia.ubookapp.model

import com.brisatia.domain.FeaturedData
import com.brisatia.domain.Response

/**
 * A featured page as the core returns it: the request's response, the page's sections, its title
 * and its header behaviour ("overlay" or "default").
 */
data class FeaturedDataResponseItem(
    val response: Response,
    val list: ArrayList<FeaturedData>?,
    val title: String?,
    val headerBehavior: String?
)
