/*
 * Sends crash-report context to Firebase Crashlytics. enable initialises Firebase, caches the
 * Crashlytics instance and turns collection on. onCustomerDataChanged then writes session keys
 * built from the shared customer and marketplace state. The keys differ between logged-in and
 * logged-out customers. storeSDKData attaches the SDK's initialization and device data as strings.
 * enable must run first, because the other methods read the lateinit instance.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context

import br.com.brisatia.ubookapp.app.Application

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.DeviceData
import com.brisatia.domain.InitializationData
import com.brisatia.helper.CustomerHelper

object CrashlyticsUtils {
    private lateinit var firebaseCrashlytics: FirebaseCrashlytics

    /**
     * Set to true only by enable. onCustomerDataChanged checks it, but storeSDKData does not.
     */
    private var isEnabled: Boolean = false

    fun enable(context: Context) {
        // FirebaseApp is initialised from the settings in the app's resources (unless it already
        // is) before the instance is fetched.
        FirebaseApp.initializeApp(context)

        // The lateinit field is read by onCustomerDataChanged and storeSDKData. Reading it before
        // this assignment throws UninitializedPropertyAccessException.
        CrashlyticsUtils.firebaseCrashlytics = FirebaseCrashlytics.getInstance()
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        this.isEnabled = true
    }

    /**
     * Throws on purpose, on the calling thread, so that reporting can be tested end to end.
     */
    fun forceCrash() {
        throw RuntimeException("This is a crash")
    }

    fun onCustomerDataChanged() {
        // Returns quietly before enable, so customer-change notifications can arrive early without
        // touching the uninitialised instance.
        if (!this.isEnabled) {
            return
        }

        if (AppUtil.isAccessibilityEnabled(Application.getInstance())) {
            CrashlyticsUtils.firebaseCrashlytics.setCustomKey("session-accessibility-mode-enabled", "YES")
        } else {
            CrashlyticsUtils.firebaseCrashlytics.setCustomKey("session-accessibility-mode-enabled", "NO")
        }

        if (CustomerHelper.isLogged()) {
            // The customer id is used as the user id, so crashes are grouped per logged-in
            // customer.
            CrashlyticsUtils.firebaseCrashlytics.setUserId(ApplicationCore.shared().customer.customerId.toString())

            CrashlyticsUtils.firebaseCrashlytics.setCustomKey("session-facebook-id", ApplicationCore.shared().customer.facebookId)
            CrashlyticsUtils.firebaseCrashlytics.setCustomKey("session-has-subscription", CustomerHelper.subscriptionActive())
            // Ids of zero or below are stored as 0L. For example, customerId -5 is stored as 0,
            // and 42 is stored as 42.
            CrashlyticsUtils.firebaseCrashlytics.setCustomKey("session-customer-id", if (ApplicationCore.shared().customer.customerId > 0L) ApplicationCore.shared().customer.customerId else 0L)
            CrashlyticsUtils.firebaseCrashlytics.setCustomKey("session-subscription-plan-description", ApplicationCore.shared().customer.subscriptionCaption)
            CrashlyticsUtils.firebaseCrashlytics.setCustomKey("session-logged-in", true)
        } else {
            // Only these two keys are reset on logout; other keys set earlier stay on later
            // reports.
            CrashlyticsUtils.firebaseCrashlytics.setCustomKey("session-logged-in", false)
            CrashlyticsUtils.firebaseCrashlytics.setCustomKey("session-has-subscription", false)
        }

        // Set on every enabled call, in both branches, so marketplace and store always reflect the
        // latest state.
        CrashlyticsUtils.firebaseCrashlytics.setCustomKey("session-marketplace", ApplicationCore.shared().marketplace.marketplaceId)
        CrashlyticsUtils.firebaseCrashlytics.setCustomKey("session-store", EnvironmentUtil.getAppStoreName())
    }

    /**
     * This method has no isEnabled check, so it needs enable to have run first.
     */
    fun storeSDKData(initializationData: InitializationData, deviceData: DeviceData) {
        CrashlyticsUtils.firebaseCrashlytics.setCustomKey("sdk-init-data", initializationData.toString())
        CrashlyticsUtils.firebaseCrashlytics.setCustomKey("sdk-dev-data", deviceData.toString())
    }
}
