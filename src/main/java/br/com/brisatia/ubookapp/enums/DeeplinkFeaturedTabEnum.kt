/*
 * Maps a deep link's featured-tab name to a tab constant. toString returns the name stored on each
 * constant.
 */
package br.com.brisatia.ubookapp.enums

enum class DeeplinkFeaturedTabEnum(internal var value: String) {
    HOME("home"),
    GENERAL("general"),
    AUDIOBOOKS("audiobooks"),
    UPLAY("uplay"),
    EBOOKS("ebooks"),
    NEWSSTAND("newsstand"),
    PODCASTS("podcasts"),
    RADIO("radio"),
    ABRIDGMENTS("abridgments");

    override fun toString(): String {
        return value
    }

    companion object {
        fun fromValue(value: String): DeeplinkFeaturedTabEnum? {
            // Four tabs also accept a singular alias. For example, fromValue("ebook") and
            // fromValue("ebooks") both give EBOOKS, whose toString is "ebooks". Any other spelling
            // returns null.
            return when (value) {
                "home" -> HOME
                "general" -> GENERAL
                "uplay" -> UPLAY
                "audiobooks", "audiobook" -> AUDIOBOOKS
                "ebooks", "ebook" -> EBOOKS
                "newsstand" -> NEWSSTAND
                "podcasts", "podcast" -> PODCASTS
                "radio" -> RADIO
                "abridgments", "abridgment" -> ABRIDGMENTS
                else -> null
            }
        }
    }
}
