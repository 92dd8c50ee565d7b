/*
 * Recomputes connectivity from the active network on every broadcast, stores the result and posts
 * it.
 */
package br.com.brisatia.ubookapp.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventNetworkStateChanged

import org.greenrobot.eventbus.EventBus

/**
 * Receives the connectivity changes (registered by Application): keeps appData's connection state
 * and posts EventNetworkStateChanged.
 */
class ConnectivityChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val capabilities = connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
        // A null at any step (no service, no active network, no capabilities) compares unequal to
        // true and reads as disconnected. INTERNET means the network claims internet access, not
        // that this was validated.
        val isConnected = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

        // The state is stored before the event is posted, so subscribers that read appData see the
        // new value.
        Application.instance.appData.isNetworkConnected = isConnected
        EventBus.getDefault().post(EventNetworkStateChanged(isConnected))
    }
}
