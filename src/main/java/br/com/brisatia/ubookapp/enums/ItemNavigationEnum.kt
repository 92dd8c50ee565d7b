/*
 * Lists twelve navigation item kinds, from HOME to NEWSPAPER, as plain constants.
 */
package br.com.brisatia.ubookapp.enums

enum class ItemNavigationEnum {
    HOME, EXPLORE, NEWS, PLAYER, MY_PRODUCTS, LIBRARY, ACCOUNT, RADIO, PODCAST, NEWSSTAND, SEARCH, NEWSPAPER
}
