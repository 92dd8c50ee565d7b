package br.com.brisatia.ubookapp.event

/**
 * Posted by the player service while media plays: position and duration in milliseconds, progress
 * 0-100.
 */
class EventPlayerMediaDataChanged(
    val currentPosition: Long,
    val duration: Long,
    val progress: Int
)
