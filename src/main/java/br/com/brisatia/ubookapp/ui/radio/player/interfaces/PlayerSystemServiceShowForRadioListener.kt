/*
 * A single callback that supplies the intent for a radio channel's player screen; returning null
 * leaves the choice of screen to the caller.
 */
package br.com.brisatia.ubookapp.ui.radio.player.interfaces

import android.content.Context
import android.content.Intent

import com.brisatia.domain.RadioChannel

/**
 * The screen PlayerSystemService.showPlayerMusic opens; null opens PlayerActivity.
 */
interface PlayerSystemServiceShowForRadioListener {
    fun getPlayerRadioIntent(context: Context, radioChannel: RadioChannel): Intent?
}
