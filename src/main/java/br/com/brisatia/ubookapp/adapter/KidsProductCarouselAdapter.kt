package br.com.brisatia.ubookapp.adapter

import android.content.Context
import com.brisatia.domain.Product

/**
 * The product carousel of the kids featured pages: the featured carousel with one template and no
 * media-type icons.
 */
class KidsProductCarouselAdapter(context: Context, productList: ArrayList<Product>) :
    ProductCarouselAdapter(context, productList, "", false)
