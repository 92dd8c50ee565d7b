/*
 * Names five row kinds a product list holds, from spaces to series titles.
 */
package br.com.brisatia.ubookapp.enums

enum class ProductListItemType {
    SPACE, CAROUSEL, CATEGORY_TITLE, PRODUCT, SERIES_TITLE
}
