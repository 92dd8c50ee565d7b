/*
 * Counts started activities, up on each start and down on each stop, and remembers the latest
 * created or resumed activity. isInForeground stays true while the count is above zero.
 */
package br.com.brisatia.ubookapp.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Follows the app's activities: which one is in front (currentActivity) and how many are started,
 * so it can tell when the app is in the foreground.
 */
class AppActivityLifecycleCallbackListener : Application.ActivityLifecycleCallbacks {
    var currentActivity: Activity? = null
        private set

    var startedActivities = 0
        private set

    val isInForeground: Boolean
        get() = startedActivities > 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Also set on creation, so an activity is current even before its first resume.
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // Never drops below zero, even if a stop arrives without a matching start.
        if (startedActivities > 0) startedActivities--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Cleared only if the destroyed activity is still the current one, so destroying an
        // activity in the back leaves the front one recorded.
        if (currentActivity === activity) currentActivity = null
    }
}
