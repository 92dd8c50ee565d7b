package br.com.brisatia.ubookapp.utils

import android.os.SystemClock
import android.view.View

/**
 * A click listener that ignores a second click within [MIN_CLICK_INTERVAL] milliseconds of the
 * previous one (double taps open a screen once).
 */
abstract class OnSingleClickListener : View.OnClickListener {

    private var lastClickTime = 0L

    abstract fun onSingleClick(v: View)

    final override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < MIN_CLICK_INTERVAL) return
        lastClickTime = now
        onSingleClick(v)
    }

    companion object {
        const val MIN_CLICK_INTERVAL = 600L
    }
}
