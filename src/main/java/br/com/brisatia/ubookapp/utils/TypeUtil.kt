package br.com.brisatia.ubookapp.utils

/**
 * Lenient conversions of loosely typed values (link segments, JSON maps) with a default.
 */
object TypeUtil {

    fun getSafeString(value: String?): String = value ?: ""

    fun getSafeStringFromList(list: List<String>?, index: Int, default: String): String =
        list?.getOrNull(index) ?: default

    fun getStringFromObject(value: Any?, default: String): String = value?.toString() ?: default

    /**
     * A number or a numeric text as a Long; anything else gives the default.
     */
    fun getLongFromObject(value: Any?, default: Long): Long = when (value) {
        is Number -> value.toLong()
        is String -> value.trim().toLongOrNull() ?: default
        else -> default
    }
}
