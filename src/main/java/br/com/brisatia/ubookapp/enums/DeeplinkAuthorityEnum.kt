/*
 * Maps a deep link's authority to the action it requests, such as opening a product, a URL, a
 * search or the player. Each constant stores its link string, and toString returns it. fromValue
 * turns a string back into a constant and returns null for anything unlisted.
 */
package br.com.brisatia.ubookapp.enums

enum class DeeplinkAuthorityEnum(internal var value: String) {
    PRODUCT("product"),
    PRODUCT_CHAPTER("product-chapter"),
    NEWS("news"),
    RADIO("radio"),
    CATEGORY("category"),
    SEARCH("search"),
    SUBSCRIPTION("subscription"),
    SUBSCRIBE("subscribe"),
    POPUP_URL("popup-url"),
    INTERNAL_URL("internal-url"),
    EXTERNAL_URL("external-url"),
    GOTO("goto"),
    CAROUSEL("carousel"),
    RATING("rating"),
    PLAYER("player");

    override fun toString(): String {
        return value
    }

    companion object {
        /**
         * All fifteen constants have a branch, so toString and fromValue round-trip for every
         * entry. Matching is exact, so "Product" or "product " return null.
         */
        fun fromValue(parameters: String): DeeplinkAuthorityEnum? {
            return when (parameters) {
                "product" -> PRODUCT
                "product-chapter" -> PRODUCT_CHAPTER
                "news" -> NEWS
                "radio" -> RADIO
                "category" -> CATEGORY
                "subscription" -> SUBSCRIPTION
                "subscribe" -> SUBSCRIBE
                "search" -> SEARCH
                "popup-url" -> POPUP_URL
                "internal-url" -> INTERNAL_URL
                "external-url" -> EXTERNAL_URL
                "goto" -> GOTO
                "carousel" -> CAROUSEL
                "rating" -> RATING
                "player" -> PLAYER
                else -> null
            }
        }
    }
}
