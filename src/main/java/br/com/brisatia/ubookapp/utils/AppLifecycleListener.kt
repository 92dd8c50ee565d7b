/*
 * Each start of the observed owner calls Application's onMoveToForeground, and each stop calls
 * onMoveToBackground; no other lifecycle events are acted on.
 */
package br.com.brisatia.ubookapp.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import br.com.brisatia.ubookapp.app.Application

/**
 * Observes the process lifecycle (ProcessLifecycleOwner): tells the Application when the app comes
 * to the foreground and when it goes to the background.
 */
class AppLifecycleListener : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        Application.getInstance().onMoveToForeground()
    }

    override fun onStop(owner: LifecycleOwner) {
        Application.getInstance().onMoveToBackground()
    }
}
