package br.com.brisatia.ubookapp.model

import br.com.brisatia.ubookapp.enums.ProductListItemType

import com.brisatia.domain.Product

/**
 * One row of a product list (ProductListAdapter): a product, a series or category title, a space
 * (in dp) or a carousel of products under a title.
 */
data class ProductListItem(
    val type: ProductListItemType,
    val product: Product? = null,
    val title: String? = null,
    val space: Float = 0f,
    val productListData: ProductListData = ProductListData("", ArrayList())
)
