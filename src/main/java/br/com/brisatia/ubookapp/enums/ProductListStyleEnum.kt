/*
 * Converts between list style strings and entries, with toString giving "list" or "grid" back.
 */
package br.com.brisatia.ubookapp.enums

enum class ProductListStyleEnum(internal var value: String) {
    LIST("list"),
    GRID("grid");

    override fun toString(): String {
        return this.value
    }

    companion object {
        /**
         * Any string other than "grid", including "GRID" or an empty string, falls back to LIST,
         * so this never returns null.
         */
        fun fromValue(parameters: String): ProductListStyleEnum {
            return when (parameters) {
                "list" -> LIST
                "grid" -> GRID
                else -> LIST
            }
        }
    }
}
