/*
 * A mutable holder that the options dialog fills for each row; icon stays 0 until it is set.
 */
package br.com.brisatia.ubookapp.model

import androidx.annotation.DrawableRes

/**
 * One row of the player's options dialog: an icon and its label.
 */
class DialogOptions {
    @DrawableRes
    var icon: Int = 0
    var title: String = ""
}
