/*
 * Maps an app link's authority to a destination. toString returns each constant's link string, and
 * fromValue parses a string back. Matching is exact and case-sensitive, and any unlisted string
 * gives null.
 */
package br.com.brisatia.ubookapp.enums

enum class AppLinkAuthorityEnum(internal var value: String) {
    AUDIOBOOK("audiobook"),
    PODCAST("podcast"),
    EBOOK("ebook"),
    NEWS("news"),
    BROWSE("browse"),
    HOME("home"),
    PLAYER("playerExternal"),
    ACCOUNT("minhaConta"),
    LOGIN("login"),
    REGISTER("cadastro"),
    SUBSCRIPTION("subscription"),
    PRODUCT_CHAPTER("chapter");

    override fun toString(): String {
        return value
    }

    companion object {
        /**
         * All twelve constants have a branch here, so parsing toString's output returns the same
         * constant. For example, "minhaConta" gives ACCOUNT, while "MinhaConta" gives null.
         */
        fun fromValue(parameters: String): AppLinkAuthorityEnum? {
            return when (parameters) {
                "podcast" -> PODCAST
                "audiobook" -> AUDIOBOOK
                "ebook" -> EBOOK
                "news" -> NEWS
                "browse" -> BROWSE
                "home" -> HOME
                "playerExternal" -> PLAYER
                "minhaConta" -> ACCOUNT
                "login" -> LOGIN
                "cadastro" -> REGISTER
                "subscription" -> SUBSCRIPTION
                "chapter" -> PRODUCT_CHAPTER
                else -> null
            }
        }
    }
}
