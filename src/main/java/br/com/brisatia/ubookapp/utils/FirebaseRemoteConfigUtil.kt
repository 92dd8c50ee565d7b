/*
 * Wraps Firebase Remote Config. enable stores the singleton, applies a minimum fetch interval
 * taken from cacheTime and the bundled XML defaults, and sets isEnabled. The two lookup methods
 * build a parameter key and return its string value, or an empty string when the util is disabled
 * or the value is empty. reloadParams, a suspend function, reapplies settings and then fetches and
 * activates values only when SharedDataHelper reports no "remote-config" event. enable must run
 * first: remoteConfig is lateinit, and every read or fetch is gated on isEnabled.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context

import br.com.brisatia.ubookapp.R

import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.SharedDataHelper
import com.brisatia.util.Logger

import kotlinx.coroutines.tasks.await

object FirebaseRemoteConfigUtil {

    /**
     * Only enable sets this; the setter is private and nothing here resets it to false.
     */
    var isEnabled: Boolean = false
        private set

    /**
     * In seconds, so 43200 is twelve hours. It is also the window passed to SharedDataHelper in
     * reloadParams.
     */
    var cacheTime: Int = 43200
    lateinit var remoteConfig: FirebaseRemoteConfig

    fun enable(context: Context?) {
        remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = cacheTime.toLong()
        }
        // These calls are not awaited, so isEnabled becomes true before the settings and defaults
        // land; configure repeats them with await before each fetch.
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        isEnabled = true
        Logger.d("[FirebaseRemoteConfig : enable] Enabled")
    }

    private suspend fun configure() {
        Logger.d("[FirebaseRemoteConfig : configure]")
        remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = cacheTime.toLong()
        }
        remoteConfig.setConfigSettingsAsync(configSettings).await()
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults).await()
    }

    fun getCurrentRemoteConfigForScreen(screenName: String): String {
        val marketplace = ApplicationCore.shared().marketplace
        // Example: marketplace id "br" with screen "home" gives "featured_data_br_home"; a null
        // marketplace gives "featured_data__home".
        val param = "featured_data_" + (marketplace?.marketplaceId ?: "") + "_" + screenName
        if (isEnabled) {
            // Remote Config returns an empty string for an unknown key, which falls through to the
            // same empty result as the disabled case.
            val featured = remoteConfig.getString(param)
            if (featured.isNotEmpty()) return featured
        }

        return ""
    }

    fun getCurrentRemoteConfigForLayout(layoutId: String): String {
        val param = "page_layout_$layoutId"
        if (isEnabled) {
            val featured = remoteConfig.getString(param)
            if (featured.isNotEmpty()) return featured
        }

        return ""
    }

    private suspend fun fetchAndActivate() {
        // Keeps the lateinit remoteConfig from being touched before enable has assigned it.
        if (!isEnabled) return

        configure()

        try {
            // The listener only logs the outcome. await suspends until the task finishes and
            // rethrows any failure, which the catch logs instead of passing on to the caller.
            remoteConfig.fetchAndActivate()
                .addOnCompleteListener(::logFetchResult)
                .await()
        } catch (e: Exception) {
            Logger.e("[FirebaseRemoteConfig : fetchAndActivate] Error when fetch: ${e.message}")
        }
    }

    private fun logFetchResult(task: Task<Boolean>) {
        if (task.isSuccessful) {
            val updated = task.result
            Logger.d("[FirebaseRemoteConfig : fetchAndActivate] Params updated: $updated (S: ${task.isSuccessful} | CA: ${task.isCanceled} | CO: ${task.isComplete})")
        } else {
            Logger.d("[FirebaseRemoteConfig : fetchAndActivate] Fetch failed")
        }
    }

    suspend fun reloadParams() {
        // A fetch runs only when this check returns false; the check is keyed on "remote-config"
        // with cacheTime as its window.
        val eventExists = SharedDataHelper.getEventCheckExists("remote-config", cacheTime, true, true, false)

        if (!eventExists) {
            Logger.i("[FirebaseRemoteConfig : reloadParams] Firebase remote config params reloaded")
            fetchAndActivate()
        }
    }
}
