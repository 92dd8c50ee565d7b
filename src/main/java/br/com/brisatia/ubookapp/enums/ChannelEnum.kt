/*
 * Gives each constant a hyphenated string through toString. No reverse lookup is defined here.
 */
package br.com.brisatia.ubookapp.enums

enum class ChannelEnum(private val text: String) {

    GENERAL("general"),
    BACKGROUND_SERVICE("background-service"),
    DOWNLOAD_SERVICE("download-service"),
    PLAYER_SERVICE("player-service");

    override fun toString(): String {
        return text
    }
}
