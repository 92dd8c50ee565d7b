/*
 * Collects version, build and device details into a list of strings at creation and shows them one
 * per line in a scrolling text view. Nothing updates after onCreate.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import br.com.brisatia.ubookapp.BuildConfig
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.core.ApplicationCore

/**
 * The test screen (the search's hidden query, AppUtil.goToTestActivity): the app's and the core's
 * versions and the environment they run in, as text.
 */
class TestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val core = ApplicationCore.shared()
        val initialization = EnvironmentUtil.getInitializationData()
        // Each entry becomes one line of the text, in this order; the last is the storage path
        // from the initialization data.
        val details = listOf(
            "APP ${core.deviceData.appShortVersion} (${core.deviceData.appVersion})",
            "SDK ${core.version}",
            "ANDROID ${Build.VERSION.RELEASE} API ${Build.VERSION.SDK_INT}",
            "${BuildConfig.APPLICATION_ID} ${initialization.flavor} ${BuildConfig.BUILD_TYPE}",
            "MARKETPLACE ${core.marketplace.marketplaceId}",
            "${Build.MODEL} ${UIUtil.getDeviceDensity(this)}",
            initialization.storagePath
        )
        setContentView(ScrollView(this).apply {
            addView(TextView(this@TestActivity).apply {
                // The padding is 32 raw pixels on each side, not density-independent units, so it
                // looks smaller on dense screens.
                setPadding(32, 32, 32, 32)
                text = details.joinToString("\n")
            })
        })
    }

    companion object {
        fun newIntent(context: Context) = Intent(context, TestActivity::class.java)
    }
}
