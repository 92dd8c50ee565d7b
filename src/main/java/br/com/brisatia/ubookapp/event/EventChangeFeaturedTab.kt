package br.com.brisatia.ubookapp.event

/**
 * Posted (sticky) to select the featured tab whose featuredTab equals this one on the featured home.
 */
class EventChangeFeaturedTab(
    val featuredTab: String?
)
