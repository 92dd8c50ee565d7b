/*
 * Holds the app's two colour themes and picks the current one. setupThemeList builds the light and
 * dark BaseTheme entries from colour resources. setCurrentTheme builds that list on first use,
 * then stores the chosen theme in the shared app data. applyThemeForTextViews and the composables
 * read the theme from there, so it must be stored before they run.
 */
package br.com.brisatia.ubookapp.theme

import android.widget.TextView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application

import com.cioccarellia.kite.Kite

object ThemeUtils {
    const val THEME_LIGHT = "light"
    const val THEME_DARK = "dark"

    /**
     * Empty until setupThemeList runs, and only this object can replace it.
     */
    var themeList: List<BaseTheme> = emptyList()
        private set

    fun setupThemeList() {
        themeList = listOf(
            BaseTheme(THEME_LIGHT, R.color.theme_light_background, R.color.theme_light_surface,
                R.color.theme_light_text, R.color.theme_light_text_secondary, R.color.theme_light_accent,
                R.color.theme_light_on_accent, R.color.theme_light_icon, R.color.theme_light_divider,
                R.color.theme_light_disabled),
            BaseTheme(THEME_DARK, R.color.theme_dark_background, R.color.theme_dark_surface,
                R.color.theme_dark_text, R.color.theme_dark_text_secondary, R.color.theme_dark_accent,
                R.color.theme_dark_on_accent, R.color.theme_dark_icon, R.color.theme_dark_divider,
                R.color.theme_dark_disabled)
        )
    }

    /**
     * Makes the theme named [name] the app's current theme; an unknown or empty name (nothing
     * stored yet) gives the first theme of the list.
     */
    fun setCurrentTheme(name: String?) {
        if (themeList.isEmpty()) setupThemeList()
        // Example: "dark" matches the second entry. Null, or a name matching no entry, falls back
        // to the light theme, which is listed first.
        Application.instance.appData.currentTheme = themeList.firstOrNull { it.name == name } ?: themeList.first()
    }

    fun applyThemeForTextViews(vararg textViews: TextView?) {
        // The current theme's text colour resource is turned into a colour once, and every view
        // gets it; null entries are skipped.
        val color = Kite.color[Application.instance.appData.currentTheme.textColor]
        textViews.forEach { it?.setTextColor(color) }
    }
}
