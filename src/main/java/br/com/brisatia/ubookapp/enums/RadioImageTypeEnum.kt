/*
 * Names radio image kinds, and toString gives each one's string, such as "radio-cover" for COVER.
 */
package br.com.brisatia.ubookapp.enums

enum class RadioImageTypeEnum(internal var value: String) {
    FEATURED_THUMBNAIL("radio-featured-thumbnail"),
    THUMBNAIL("radio-thumbnail"),
    COVER("radio-cover");

    override fun toString(): String {
        return this.value
    }
}
