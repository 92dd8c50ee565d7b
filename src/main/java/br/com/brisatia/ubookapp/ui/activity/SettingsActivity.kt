/*
 * Shows the settings fragment in a plain FrameLayout made in code, with an up arrow in the action
 * bar that finishes the activity.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.fragment.SettingsFragment

/**
 * The settings (SettingsFragment, a preference screen), opened from the account page.
 */
class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The FrameLayout gets the fragment_placeholder id so the fragment transaction below has a
        // container to add to.
        setContentView(FrameLayout(this).apply { id = R.id.fragment_placeholder })
        supportActionBar?.setTitle(R.string.title_settings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Added only on first creation; after a recreation the fragment manager restores the
        // fragment itself, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_placeholder, SettingsFragment.newInstance())
                .commitNow()
        }
    }

    // The action bar's up arrow closes the screen
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        fun newIntent(context: Context) = Intent(context, SettingsActivity::class.java)
    }
}
