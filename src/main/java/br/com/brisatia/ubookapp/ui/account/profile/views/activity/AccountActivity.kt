/*
 * Opens the account page as a screen of its own. BaseActivity adds AccountProfileFragment to its
 * container on first creation, and newIntent builds the intent that launches it.
 */
package br.com.brisatia.ubookapp.ui.account.profile.views.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.account.profile.views.AccountProfileFragment
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment

/**
 * The account page opened over another screen (AppUtil.goToAccountActivity).
 */
class AccountActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment = AccountProfileFragment.newInstance()

    companion object {
        fun newIntent(context: Context) = Intent(context, AccountActivity::class.java)
    }
}
