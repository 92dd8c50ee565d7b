/*
 * Darkens a colour channel by channel, reading it with Color.parseColor and giving an empty string
 * when it cannot be read.
 */
package br.com.brisatia.ubookapp.utils

import android.graphics.Color

object ColorUtil {
    /**
     * A colour ("#RRGGBB") darkened by a percentage (each channel less that share), as "#RRGGBB";
     * an empty string when the colour cannot be read.
     */
    fun darkenColorAsHex(hex: String, percent: Float): String {
        val color = try {
            Color.parseColor(hex)
        } catch (ex: IllegalArgumentException) {
            return ""
        }
        // The percent is clamped to 0..100. For example, 25 gives factor 0.75 and turns #804020
        // into #603018, while 150 acts as 100 and gives #000000.
        val factor = 1f - percent.coerceIn(0f, 100f) / 100f
        return String.format(
            "#%02X%02X%02X",
            (Color.red(color) * factor).toInt(),
            (Color.green(color) * factor).toInt(),
            (Color.blue(color) * factor).toInt()
        )
    }
}
