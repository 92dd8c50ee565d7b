/*
 * Looks up currency symbols as written in a locale that uses that currency. At class load it walks
 * every available locale once and keeps one locale per currency. getCurrencySymbol then asks the
 * currency for its symbol in that locale.
 */
package br.com.brisatia.ubookapp.utils

import java.util.Currency
import java.util.Locale
import java.util.SortedMap
import java.util.TreeMap

object CurrencyUtils {
    /**
     * Keys are ordered by ISO code. Since put replaces existing entries, the last locale seen for
     * a shared currency wins.
     */
    var currencyLocaleMap: SortedMap<Currency, Locale>? = TreeMap(Comparator<Currency?> { o1, o2 -> o1!!.currencyCode.compareTo(o2!!.currencyCode) })

    init {
        val locales = Locale.getAvailableLocales()

        for (locale in locales) {
            try {
                val currency = Currency.getInstance(locale)
                currencyLocaleMap?.put(currency, locale)
            } catch (e: Exception) {
                // locales without a currency are skipped
            }

        }
    }

    fun getCurrencySymbol(currencyCode: String): String {
        // currencyCode must be a valid ISO 4217 code, otherwise getInstance throws.
        val currency = Currency.getInstance(currencyCode)
        return currency.getSymbol(currencyLocaleMap!![currency])
    }
}
