/*
 * Builds the app settings screen from the preference XML, then either wires listeners onto each
 * optional entry or removes it when its EnvironmentUtil flag is off. Stored values come from
 * SharedDataHelper and Application.instance.appData when the screen opens, and every change is
 * written back at once. Purchase recovery is a round trip: a click shows a progress dialog, stores
 * a fresh random tag, starts the background service with that tag, and an EventBus event carrying
 * the same tag hides the dialog. The fragment is subscribed only between onStart and onStop, and
 * its coroutines run on the main dispatcher.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.event.EventProcessIAPPurchasesFinished
import br.com.brisatia.ubookapp.systemservice.PopupWebSystemService
import br.com.brisatia.ubookapp.ui.activity.VoucherActivity
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.helper.SharedDataHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingsFragment : PreferenceFragmentCompat(), CoroutineScope {

    /**
     * The context holds only Dispatchers.Main, so every launch in this fragment and its extension
     * functions resumes on the UI thread.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    /**
     * Holds the tag of the latest recovery request, which the event handler compares with
     * tagIsEqual; each recovery click replaces it.
     */
    private var processIABPurchasesFinishedTag: String? = "0"

    companion object {
        @JvmStatic

        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }

    override fun onStart() {
        super.onStart()
        // EventBus delivers nothing while unregistered, so a purchase-finished event posted while
        // the fragment is stopped never reaches the handler below.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // PreferenceFragmentCompat.onCreate calls this, so the preference tree exists once
        // super.onCreate returns in onCreate.
        addPreferencesFromResource(R.xml.preferences)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must stay first: every findPreference call below depends on the tree that super.onCreate
        // inflates.
        super.onCreate(savedInstanceState)

        val preferenceBuildNumber = findPreference<Preference>("prefCategoryBuildNumber")
        val preferenceSDKVersion = findPreference<Preference>("prefCategorySDKVersion")
        val preferenceAndroidVersion = findPreference<Preference>("prefCategoryAndroidVersion")
        // These three casts throw if the key is missing or has another type, and the checkboxes
        // are then used without null checks.
        val prefChoiceOfDownloadNetwork = findPreference<Preference>("prefChoiceOfDownloadNetwork") as CheckBoxPreference
        val prefChoiceOfAutoPlayNetwork = findPreference<Preference>("prefChoiceOfAutoPlay") as CheckBoxPreference
        val prefChoiceOfKidsModeOnly = findPreference<Preference>("prefChoiceOfKidsModeOnly") as CheckBoxPreference
        val preferenceReportBugFeedback = findPreference<Preference>("prefCategoryHelp")
        val preferenceStorageClean = findPreference<Preference>("storageClean")

        val preferencePlayerCategory = findPreference<PreferenceCategory>("settingsPlayer")
        val preferenceSubscriptionCategory = findPreference<PreferenceCategory>("manageSubscriptionsCategory")
        val preferenceSubscriptionDetails = findPreference<Preference>("subscriptionDetails")
        val preferenceScreen = findPreference<PreferenceScreen>("prefScreen")

        // Subscription Details

        if (EnvironmentUtil.showSettingsOptionsSubscriptionDetails()) {
            // Opens the marketplace subscription-details page through PopupWebSystemService as a
            // POST; returning true marks the click as handled.
            preferenceSubscriptionDetails?.setOnPreferenceClickListener {
                PopupWebSystemService.openURL(
                    context,
                    MarketplaceHelper.getMarketplaceUrl() + "/backend/viewSubscriptionDetails",
                    PopupWebMethodType.POST,
                    ReferenceAction("settings", "configurações"),
                    ReferenceScreen("settings", "Configurações"),
                    ReferenceAction("settings", "pricing-page"),
                    ReferenceScreen("settings", "Configurações"),
                    null
                )
                true
            }
        } else {
            // With the flag off the entry is removed from the subscription category; the !! throws
            // if the key is absent from the XML.
            preferenceSubscriptionCategory?.removePreference(preferenceSubscriptionDetails!!)
        }

        // Use Voucher

        val preferenceUseVoucher = findPreference<Preference>("useVoucher")

        if (EnvironmentUtil.showSettingsOptionsVoucherSubscription()) {

            preferenceUseVoucher?.setOnPreferenceClickListener {
                val intent = Intent(activity, VoucherActivity::class.java)
                // Opens VoucherActivity from the hosting activity.
                startActivity(intent)
                true
            }
        } else {
            preferenceSubscriptionCategory?.removePreference(preferenceUseVoucher!!)
        }

        // In App Purchases

        val preferenceRetrieveGooglePurchases = findPreference<Preference>("retrieveGooglePurchases")
        val preferenceManageGoogleSubscriptions = findPreference<Preference>("manageGoogleSubscriptions")

        if (EnvironmentUtil.showSettingsOptionsIabSubscription()) {
            preferenceRetrieveGooglePurchases?.setOnPreferenceClickListener {
                showProgressDialogRecoverIABPurchases()
                // The 8-character tag is set after the dialog is shown and before the service
                // starts, so the finish event for this run carries a tag that matches the current
                // value.
                processIABPurchasesFinishedTag = UIUtil.randomString(8)
                AppUtil.startProcessIABPurchasesBackgroundService(activity, processIABPurchasesFinishedTag, true)
                true
            }

            preferenceManageGoogleSubscriptions?.setOnPreferenceClickListener {
                try {
                    val packageName = activity?.packageName
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                } catch (anfe: Exception) {
                }
                true
            }
        } else {
            preferenceSubscriptionCategory?.removePreference(preferenceRetrieveGooglePurchases!!)
            preferenceSubscriptionCategory?.removePreference(preferenceManageGoogleSubscriptions!!)
        }

        // Cancel Subscription

        val preferenceCancelSubscription = findPreference<Preference>("cancelSubscription")

        if (EnvironmentUtil.showSettingsOptionsCancelSubscription()) {
            preferenceCancelSubscription?.setOnPreferenceClickListener {
                PopupWebSystemService.openURL(
                    context,
                    MarketplaceHelper.getMarketplaceUrl() + "/backend/viewCancelSubscription",
                    PopupWebMethodType.POST,
                    ReferenceAction("settings", "configurações"),
                    ReferenceScreen("settings", "Configurações"),
                    ReferenceAction("settings", "pricing-page"),
                    ReferenceScreen("settings", "Configurações"),
                    null
                )
                true
            }
        } else {
            preferenceSubscriptionCategory?.removePreference(preferenceCancelSubscription!!)
        }

        // Player Preferences

        val preferenceForward = findPreference<ListPreference>("forwardPref")
        val preferenceRewind = findPreference<ListPreference>("rewindPref")
        val preferenceSpeed = findPreference<ListPreference>("speedPref")

        if (EnvironmentUtil.showSettingsOptionsPlayerSettings()) {

            // ListPreference entry values are strings, so each one is parsed with toInt before it
            // is stored; an entry value that is not an integer throws NumberFormatException.
            // Returning true lets the preference keep the new value.
            preferenceForward?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                SharedDataHelper.setPlayerFowardTime((newValue as String).toInt())
                true
            }

            // setValueIndex sets the value without calling the change listener, so selecting the
            // stored forward time here writes nothing back.
            preferenceForward?.setValueIndex(Utils.getForwardRewindIndex(SharedDataHelper.getPlayerFowardTime()))

            preferenceRewind?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                SharedDataHelper.setPlayerRewindTime((newValue as String).toInt())
                true
            }

            preferenceRewind?.setValueIndex(Utils.getForwardRewindIndex(SharedDataHelper.getPlayerRewindTime()))

            preferenceSpeed?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                val speedNewValue = newValue as String
                SharedDataHelper.setPlayerSpeedValue(speedNewValue.toFloat())
                // A new speed is both persisted and applied to the current playback at once, so no
                // restart is needed.
                PlayerUtil.changePlaybackSpeed(speedNewValue.toFloat())
                true
            }

            // Utils.getSpeedIndex maps the stored float speed to the position of its entry in the
            // list.
            preferenceSpeed?.setValueIndex(Utils.getSpeedIndex(SharedDataHelper.getPlayerSpeedValue()))

        } else {
            // With player settings disabled the whole player category is dropped from the screen;
            // the !! throws if the category key is missing.
            preferenceScreen?.removePreference(preferencePlayerCategory!!)
        }

        // Report Bug / Feedback

        preferenceReportBugFeedback?.setOnPreferenceClickListener {
            // The text file is written before the issue e-mail is composed, since both run one
            // after the other on the same activity.
            Utils.writeTxtFile(requireActivity())
            Utils.sendEmailWithIssue(requireActivity())
            true
        }

        // Clear Storage

        preferenceStorageClean?.setOnPreferenceClickListener {
            // The passed block launches a main-thread coroutine because showStorageCleanSuccess is
            // a suspend function.
            UIUtil.showDoubleChoiceAlert(requireActivity(),
                Kite.string.get(R.string.settings_storage_clean_dialog),
                Kite.string.get(R.string.settings_storage_title),
                Kite.string.get(R.string.dialog_yes_button),
                Kite.string.get(R.string.dialog_no_button),
                {
                    launch {
                        showStorageCleanSuccess()
                    }
                }
            )
            true
        }

        // Wi-Fi only download / auto play

        if (Application.instance.appData.isCurrentNetworkChoiceAsWifi) {
            // These checks only force the box on; when the stored flag is false the checkbox keeps
            // whatever state the preference framework loaded.
            prefChoiceOfDownloadNetwork.isChecked = true
        }

        if (Application.instance.appData.isCurrentAutoPlayOnlyOnWifi) {
            prefChoiceOfAutoPlayNetwork.isChecked = true
        }

        prefChoiceOfDownloadNetwork.setOnPreferenceChangeListener { _, newValue ->
            val onlyOnWifi = newValue as Boolean
            // The in-memory appData flag and the SharedDataHelper value are updated together, so
            // the running app and later launches see the same choice.
            Application.instance.appData.isCurrentNetworkChoiceAsWifi = onlyOnWifi
            SharedDataHelper.setDownloadOnlyOnWifi(onlyOnWifi)
            true
        }

        prefChoiceOfAutoPlayNetwork.setOnPreferenceChangeListener { _, newValue ->
            val onlyOnWifi = newValue as Boolean
            // Same pairing of in-memory and stored values as the download checkbox, here for
            // auto-play.
            Application.instance.appData.isCurrentAutoPlayOnlyOnWifi = onlyOnWifi
            SharedDataHelper.setAutoPlayOnlyOnWifi(onlyOnWifi)
            true
        }

        // Start on Kids Mode

        if (ApplicationCore.shared().marketplace.hasKidsMode && !EnvironmentHelper.isBrisatiaKids()) {
            // Shown only when the marketplace has kids mode and EnvironmentHelper.isBrisatiaKids()
            // is false; the checkbox is loaded from the stored start-on-kids-mode flag.
            prefChoiceOfKidsModeOnly.isChecked = SharedDataHelper.getStartOnKidsMode()
            prefChoiceOfKidsModeOnly.setOnPreferenceChangeListener { _, newValue ->
                if (newValue as Boolean) {
                    SharedDataHelper.setStartOnKidsMode(true)
                } else {
                    SharedDataHelper.setStartOnKidsMode(false)
                }
                true
            }

        } else {
            val preferenceKidsCategory = findPreference<PreferenceCategory>("prefCategoryKids")
            // Otherwise the whole kids category is removed; the lookup happens only on this path,
            // and the !! throws if the key is absent.
            preferenceScreen?.removePreference(preferenceKidsCategory!!)
        }

        // Texts

        preferenceBuildNumber?.summary = "APP ${ApplicationCore.shared().deviceData.appShortVersion} (${ApplicationCore.shared().deviceData.appVersion})"
        // The SDK line shows the version reported by ApplicationCore.
        preferenceSDKVersion?.summary = "SDK ${ApplicationCore.shared().version}"
        // For example, a device on Android 13 shows "ANDROID 13 API 33".
        preferenceAndroidVersion?.summary = "ANDROID ${Build.VERSION.RELEASE} API ${Build.VERSION.SDK_INT}"
    }

    private fun showProgressDialogRecoverIABPurchases() {
        // The dialog opened here is closed only by the purchase-finished event handler below.
        UIUtil.showProgressDialog(activity,
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_progress_processing),
            false
        )
    }

    /**
     * POSTING runs the handler on whichever thread posted the event, which may be a background
     * thread, so hiding the dialog is launched onto the main dispatcher.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEventProcessIAPPurchasesFinished(event: EventProcessIAPPurchasesFinished?) {
        // Null events and events whose tag does not match the latest request are ignored.
        if (event != null && event.tagIsEqual(processIABPurchasesFinishedTag)) {
            launch {
                UIUtil.hideProgressDialog()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The root view returned by the preference framework is tinted with the current theme's
        // container background color before it is returned.
        val theme = super.onCreateView(inflater, container, savedInstanceState)
        theme?.setBackgroundColor(Kite.color.get(
            Application.instance.appData.currentTheme.containerBackgroundColor))
        return theme
    }
}
