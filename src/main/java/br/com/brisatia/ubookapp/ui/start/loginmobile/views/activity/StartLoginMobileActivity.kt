/*
 * Screen that hosts the SMS login fragment; newIntent adds no extras, since the fragment is built
 * without arguments.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.views.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.loginmobile.views.StartLoginMobileFragment

class StartLoginMobileActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment = StartLoginMobileFragment.newInstance()

    companion object {
        fun newIntent(context: Context) = Intent(context, StartLoginMobileActivity::class.java)
    }
}
