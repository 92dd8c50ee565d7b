/*
 * Separates the product details adapters from their screen. Rows report only their position, and
 * the screen maps it back to its own data.
 */
package br.com.brisatia.ubookapp.listener

import android.view.View

/**
 * What the product details adapters hand back to their screen: the podcast chapter search query,
 * and taps and long presses on their rows.
 */
interface ProductDetailsAdapterListener {
    fun onSearch(query: String)
    fun onClick(v: View, position: Int)
    fun onLongClick(v: View, position: Int)
}
