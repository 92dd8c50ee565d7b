/*
 * Turns a news channel icon key into a drawable resource id, so each key the app receives can be
 * shown with a local image. The lookup is a fixed set of string comparisons and keeps no state.
 */
package br.com.brisatia.ubookapp.enums

import androidx.annotation.DrawableRes
import br.com.brisatia.ubookapp.R

import kotlin.jvm.JvmStatic

@Suppress("SpellCheckingInspection")
object NewsChannelIcons {
    private const val AGRIBUSINESS_ICON = "channel-agribusiness"
    private const val TECHNOLOGY_ICON = "channel-technology"
    private const val BRAZIL_ICON = "channel-brazil"
    private const val WORLD_ICON = "channel-world"
    private const val TOP_NEWS_ICON = "channel-top-news"
    private const val BUSINESS_ICON = "channel-business"
    private const val CULTURE_ICON = "channel-culture"
    private const val SPORT_ICON = "channel-sport"
    private const val LATIN_AMERICA = "channel-latinamerica"

    /**
     * JvmStatic lets Java callers invoke this as a static method on NewsChannelIcons rather than
     * through its INSTANCE.
     */
    @JvmStatic
    @DrawableRes
    fun getChannelIconRes(icon: String?): Int {
        // A null or unknown key reaches the else branch and gets the world icon, so
        // "channel-weather" looks the same as "channel-world"; "channel-business" uses the market
        // drawable.
        return when {
            (icon == TOP_NEWS_ICON) -> R.drawable.ic_news_channel_top_news

            (icon == WORLD_ICON) -> R.drawable.ic_news_channel_world
            (icon == TECHNOLOGY_ICON) -> R.drawable.ic_news_channel_technology
            (icon == BRAZIL_ICON) -> R.drawable.ic_news_channel_brazil
            (icon == BUSINESS_ICON) -> R.drawable.ic_news_channel_market
            (icon == CULTURE_ICON) -> R.drawable.ic_news_channel_culture
            (icon == AGRIBUSINESS_ICON) -> R.drawable.ic_news_channel_agribusiness
            (icon == SPORT_ICON) -> R.drawable.ic_news_channel_sports
            (icon == LATIN_AMERICA) -> R.drawable.ic_news_channel_latin_america
            else -> R.drawable.ic_news_channel_world
        }
    }
}
