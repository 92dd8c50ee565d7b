/*
 * Names four product list kinds: CATEGORY, SEARCH, SERIE or CAROUSEL.
 */
package br.com.brisatia.ubookapp.enums

enum class ProductListTypeEnum {
    CATEGORY,
    SEARCH,
    SERIE, CAROUSEL
}
