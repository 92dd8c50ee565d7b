package br.com.brisatia.ubookapp.event

/**
 * The customer followed or left news channels, or reordered them: the news tab rebuilds its tabs.
 */
class EventNewsChannelsChanged
