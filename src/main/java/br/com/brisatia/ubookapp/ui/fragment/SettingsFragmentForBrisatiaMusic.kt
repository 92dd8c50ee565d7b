/*
 * Shows a settings screen built from an XML preference resource, with rows for app, SDK and
 * Android version details, a help action and a storage-clean action. onCreatePreferences inflates
 * the hierarchy and onCreate then looks up rows by key, sets their summaries and attaches click
 * handlers. Storage cleaning passes through a confirmation dialog, a progress dialog and makeCall,
 * and its result is shown by a coroutine on the main dispatcher.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import br.com.brisatia.ubookapp.utils.makeCall
import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.core.LocalStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

class SettingsFragmentForBrisatiaMusic : PreferenceFragmentCompat(), CoroutineScope {

    /**
     * Scope is bound to Dispatchers.Main with no Job, so launched coroutines are never cancelled
     * with the fragment and must check that it is still attached before calling requireActivity().
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    companion object {
        /**
         * Lets Java callers write SettingsFragmentForBrisatiaMusic.newInstance() without going
         * through Companion.
         */
        @JvmStatic
        fun newInstance(): SettingsFragmentForBrisatiaMusic = SettingsFragmentForBrisatiaMusic()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate must run first because PreferenceFragmentCompat calls onCreatePreferences
        // from it; the findPreference lookups below would otherwise find nothing.
        super.onCreate(savedInstanceState)

        // NOTE: Access objects in the XML preferences
        val buildNumberPreference = this.findPreference<Preference>("prefCategoryBuildNumber")
        // findPreference returns null for a key absent from the XML, so each row below is handled
        // with ?. and is silently skipped if missing.
        val sdkVersion = this.findPreference<Preference>("prefCategorySDKVersion")
        val androidVersion = this.findPreference<Preference>("prefCategoryAndroidVersion")
        val helpPreference = this.findPreference<Preference>("prefCategoryHelp")
        val storageCleanReferences = findPreference<Preference>("storageClean")

        //region NOTE: Execute functions by touching the preference item
        helpPreference?.setOnPreferenceClickListener {
            Utils.writeTxtFile(requireActivity())
            Utils.sendEmailWithIssue(requireActivity())
            // Returning true tells the preference framework the click was handled.
            true
        }

        storageCleanReferences?.setOnPreferenceClickListener {
            UIUtil.showDoubleChoiceAlert(requireActivity(), Kite.string.get(R.string.settings_storage_clean_dialog), Kite.string.get(R.string.settings_storage_title),
                    Kite.string.get(R.string.dialog_yes_button), Kite.string.get(R.string.dialog_no_button)) {
                // The progress dialog stays up until makeCall's callback hides it.
                UIUtil.showProgressDialog(requireActivity())

                makeCall(this@SettingsFragmentForBrisatiaMusic::class.java, { LocalStorage.defaultStorage().removeAllDownloads() }) {
                    // Dialogs must be handled on the main dispatcher
                    launch {
                        UIUtil.hideProgressDialog()
                        // The dialog is hidden before this check so it is dismissed even if the
                        // fragment has left; requireActivity would throw once it is detached.
                        if (!isAdded) return@launch
                        UIUtil.showSuccessDialog(requireActivity(), Kite.string.get(R.string.settings_storage_title), Kite.string.get(R.string.settings_storage_clean_confirm))
                    }
                }
            }

            true
        }
        //endregion

        //region NOTE: Set text values in the text views
        buildNumberPreference?.let { buildNumberPreference ->
            buildNumberPreference.summary = "APP ${ApplicationCore.shared().deviceData.appShortVersion} " +
                    "(${ApplicationCore.shared().deviceData.appVersion})"
        }
        sdkVersion?.let { sdkVersion ->
            sdkVersion.summary = "SDK ${ApplicationCore.shared().version}"
        }
        androidVersion?.let { androidVersion ->
            androidVersion.summary = "ANDROID ${Build.VERSION.RELEASE} API ${Build.VERSION.SDK_INT}"
        }
        //endregion
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Tints the root view returned by the base class with the current theme's container
        // background.
        return super.onCreateView(inflater, container, savedInstanceState).also { view ->
            view.setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.containerBackgroundColor))
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Every key looked up in onCreate must be defined in this resource.
        addPreferencesFromResource(R.xml.preferences)
    }
}
