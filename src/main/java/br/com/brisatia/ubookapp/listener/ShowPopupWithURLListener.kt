/*
 * A single callback, so the opener can resume its own flow once the popup is gone.
 */
package br.com.brisatia.ubookapp.listener

/**
 * Told when the web popup of Utils.showPopupWithURL is closed (close button, outside tap, back).
 */
interface ShowPopupWithURLListener {
    fun onDismiss()
}
