/*
 * A single callback, so the navigation can notify any tab screen that implements it without
 * knowing its type.
 */
package br.com.brisatia.ubookapp.interfaces

/**
 * A tab's screen that reacts when its tab of the main navigation is tapped again.
 */
interface FragmentTabDoubleClick {
    fun onTabDoubleClick()
}
