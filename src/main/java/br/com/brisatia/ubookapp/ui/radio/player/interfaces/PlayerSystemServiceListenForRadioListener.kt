/*
 * Callbacks for a radio listen request. Every method except onListenRadioSuccess has an empty
 * default, and getPlayerRadioIntent defaults to null, so an implementer overrides only what it
 * needs.
 */
package br.com.brisatia.ubookapp.ui.radio.player.interfaces

import android.content.Context
import android.content.Intent

import com.brisatia.domain.RadioChannel

/**
 * Answers of PlayerSystemService.listenRadio. Only onListenRadioSuccess must be written; the
 * others do nothing and the default player intent (null) opens PlayerActivity.
 */
interface PlayerSystemServiceListenForRadioListener {
    fun onHideLoading() {}
    fun onListen() {}
    fun onCannotAccess() {}
    fun getPlayerRadioIntent(context: Context, radioChannel: RadioChannel): Intent? = null
    fun onListenRadioSuccess()
}
