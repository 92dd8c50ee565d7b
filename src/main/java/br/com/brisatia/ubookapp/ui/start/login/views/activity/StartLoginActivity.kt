/*
 * Provides the login screen's activity, whose getFragmentInstance creates a new StartLoginFragment
 * and keeps it in fragment; newIntent builds the Intent that starts this activity.
 */
package br.com.brisatia.ubookapp.ui.start.login.views.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.login.views.StartLoginFragment

class StartLoginActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment {
        // Each call replaces fragment with the new instance, so fragment is null until the first
        // call and afterwards points only to the latest one.
        return StartLoginFragment.newInstance().also { fragment = it }
    }

    internal var fragment: StartLoginFragment? = null

    companion object {
        fun newIntent(context: Context) = Intent(context, StartLoginActivity::class.java)
    }
}
