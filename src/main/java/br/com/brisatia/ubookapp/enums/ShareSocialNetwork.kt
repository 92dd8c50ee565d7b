/*
 * Gives each share network a lowercase string id, "facebook" or "instagram".
 */
package br.com.brisatia.ubookapp.enums

enum class ShareSocialNetwork(val id: String) {
    FACEBOOK("facebook"),
    INSTAGRAM("instagram"),
}
