package br.com.brisatia.ubookapp.model

import com.brisatia.domain.ProductChapter

/**
 * One row of the product details screen: its type is a ProductDetailsDataTypeEnum ordinal; chapter
 * rows carry their chapter.
 */
data class ProductDetailsDataItem(
    val type: Int,
    val chapter: ProductChapter? = null
)
