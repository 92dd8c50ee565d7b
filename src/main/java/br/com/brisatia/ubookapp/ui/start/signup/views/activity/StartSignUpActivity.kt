/*
 * Screen that hosts the sign-up fragment; newIntent adds no extras, since the fragment is built
 * without arguments.
 */
package br.com.brisatia.ubookapp.ui.start.signup.views.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.signup.views.StartSignUpFragment

class StartSignUpActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment = StartSignUpFragment.newInstance()

    companion object {
        fun newIntent(context: Context) = Intent(context, StartSignUpActivity::class.java)
    }
}
