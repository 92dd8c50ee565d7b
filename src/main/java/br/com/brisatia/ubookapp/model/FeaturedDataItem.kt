package br.com.brisatia.ubookapp.model

import com.brisatia.domain.FeaturedData

/**
 * One section (row) of a featured page, as FeaturedDataAdapter shows it.
 */
data class FeaturedDataItem(
    val featuredData: FeaturedData
)
