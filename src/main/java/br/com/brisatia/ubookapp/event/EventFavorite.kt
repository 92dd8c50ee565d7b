package br.com.brisatia.ubookapp.event

/**
 * Posted when a product was added to or removed from the customer's list (the favourite toggle).
 */
class EventFavorite(
    val changed: Boolean
)
