/*
 * Lists the kinds of row a category list can contain.
 */
package br.com.brisatia.ubookapp.enums

enum class CategoryListItemType{
    SPACE,
    SEARCH,
    CAROUSEL,
    CATEGORIES,
    TITLE
}
