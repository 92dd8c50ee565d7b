/*
 * Maps deeplink destination strings to enum entries and back, with toString giving the string and
 * fromValue parsing it, so a value survives a round trip. For example, fromValue("my-products")
 * gives MY_PRODUCTS, whose toString is "my-products" again.
 */
package br.com.brisatia.ubookapp.enums

enum class DeeplinkGoToEnum(internal var value: String) {
    HOME("home"),
    CATEGORIES("categories"),
    NEWS("news"),
    MUSIC("music"),
    MY_PRODUCTS("my-products"),
    ACCOUNT("account"),
    KIDS("kids"),
    FEATURED("featured"),
    CAROUSEL("carousel"),
    MY_DIGITAL_LICENSES("my-digital-licenses"),
    MY_NEXT_DIGITAL_LICENSES("my-next-digital-licenses");

    override fun toString(): String {
        return this.value
    }

    companion object {
        /**
         * The match is exact and case-sensitive, so anything else, such as "Home" or an empty
         * string, yields null, and callers must handle an unknown destination.
         */
        fun fromValue(value: String): DeeplinkGoToEnum? {
            return when (value) {
                "home" -> HOME
                "news" -> NEWS
                "music" -> MUSIC
                "my-products" -> MY_PRODUCTS
                "account" -> ACCOUNT
                "kids" -> KIDS
                "featured" -> FEATURED
                "carousel" -> CAROUSEL
                "categories" -> CATEGORIES
                "my-digital-licenses" ->  MY_DIGITAL_LICENSES
                "my-next-digital-licenses" ->  MY_NEXT_DIGITAL_LICENSES
                else -> null
            }
        }
    }
}
