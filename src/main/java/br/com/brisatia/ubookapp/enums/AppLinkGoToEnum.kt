/*
 * Maps an app link's goto target to an app section. toString gives the link string and fromValue
 * parses it back.
 */
package br.com.brisatia.ubookapp.enums

enum class AppLinkGoToEnum(internal var value: String) {
    SUBSCRIPTION("assinatura"),
    STORE("store"),
    SHELF("favoritos"),
    PAYMENTS("pagamentos"),
    CATEGORY("category"),
    SERIE("serie"),
    CAROUSEL("carrousel");

    override fun toString(): String {
        return value
    }

    companion object {
        /**
         * "favoritos" resolves to SHELF, while "carousel" returns null, because only "carrousel"
         * is listed.
         */
        fun fromValue(value: String): AppLinkGoToEnum? {
            return when (value) {
                "assinatura" -> SUBSCRIPTION
                "store" -> STORE
                "favoritos" -> SHELF
                "pagamentos" -> PAYMENTS
                "category" -> CATEGORY
                "serie" -> SERIE
                "carrousel" -> CAROUSEL
                else -> null
            }
        }
    }
}
