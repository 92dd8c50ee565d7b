package br.com.brisatia.ubookapp.event

/**
 * A news item went into or out of the customer's list: the news lists redraw their favourite boxes.
 */
class EventUpdateNewsItemList
