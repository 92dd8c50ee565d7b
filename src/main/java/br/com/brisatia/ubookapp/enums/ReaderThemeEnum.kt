/*
 * Maps the reader theme strings "theme1" to "theme3" onto entries, and toString gives the string
 * back.
 */
package br.com.brisatia.ubookapp.enums

enum class ReaderThemeEnum(internal var theme: String) {
    THEME_1("theme1"),
    THEME_2("theme2"),
    THEME_3("theme3");

    override fun toString(): String {
        return theme
    }

    companion object {
        fun fromValue(theme: String): ReaderThemeEnum? {
            // Each branch compares against an entry's own toString, so each string is written only
            // once; "theme4" or "Theme1" yields null.
            return when (theme) {
                THEME_1.toString() -> THEME_1
                THEME_2.toString() -> THEME_2
                THEME_3.toString() -> THEME_3
                else -> null
            }
        }
    }
}
