package br.com.brisatia.ubookapp.event

/**
 * Posted by ConnectivityChangeReceiver when the device's network connection changes.
 */
class EventNetworkStateChanged(
    val isConnected: Boolean
)
