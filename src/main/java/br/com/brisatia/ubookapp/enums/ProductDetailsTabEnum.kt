/*
 * Names four product details tabs: chapters, recommendations, more info and titles.
 */
package br.com.brisatia.ubookapp.enums

enum class ProductDetailsTabEnum {
    CHAPTER, RECOMMEND,
    MORE_INFO,
    TITLES
}
