/*
 * Maps an app link's content type to a constant. toString gives the stored string and fromValue
 * parses strings back.
 */
package br.com.brisatia.ubookapp.enums

enum class AppLinkTypeEnum(internal var value: String) {
    AUDIOBOOK("book"),
    PODCAST("podcast"),
    EBOOK("ebook"),
    NEWS("news");

    override fun toString(): String {
        return value
    }

    companion object {
        fun fromValue(parameters: String): AppLinkTypeEnum? {
            // Parsing expects "audiobook" for AUDIOBOOK while toString yields "book", so
            // fromValue("book") returns null.
            return when (parameters) {
                "audiobook" -> AUDIOBOOK
                "podcast" -> PODCAST
                "ebook" -> EBOOK
                "news" -> NEWS
                else -> null
            }
        }
    }
}
