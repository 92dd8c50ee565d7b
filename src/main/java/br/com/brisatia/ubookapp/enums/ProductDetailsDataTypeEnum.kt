package br.com.brisatia.ubookapp.enums

/**
ProductDetailsDataTypeEnum
 Enumerator to identify the type of data on product details screen
 */
enum class ProductDetailsDataTypeEnum {
    /**
     * Adapters rely on the ordinal or name, so reordering entries can shift view types.
     */
    TOP, SYNOPSIS, DOWNLOAD, FIND, CHAPTER, DIVIDER, CHAPTER_TITLE, EXCHANGE_PRODUCT, MORE_EDITIONS
}
