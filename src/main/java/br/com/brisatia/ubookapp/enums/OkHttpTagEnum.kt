/*
 * Holds one tag whose toString returns the text "DOWNLOAD_SERVICE".
 */
package br.com.brisatia.ubookapp.enums

enum class OkHttpTagEnum(private val text: String) {
    DOWNLOAD_SERVICE("DOWNLOAD_SERVICE");

    override fun toString(): String {
        return text
    }
}
