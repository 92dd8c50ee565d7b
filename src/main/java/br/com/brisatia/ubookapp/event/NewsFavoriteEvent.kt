package br.com.brisatia.ubookapp.event

/**
 * The favourite state of the news item on screen changed (from its settings dialog).
 */
class NewsFavoriteEvent(val isFavorite: Boolean)
