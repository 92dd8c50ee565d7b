package br.com.brisatia.ubookapp.model

import com.brisatia.domain.Product

/**
 * The products of a carousel row of a product list, under its title.
 */
data class ProductListData(
    val title: String,
    val list: ArrayList<Product>
)
