/*
 * Routes a launch by login state and kids mode, passes any app link along, and then finishes
 * itself in every branch.
 */
package br.com.brisatia.ubookapp.ui.start

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import br.com.brisatia.ubookapp.applink.DeeplinkManager
import br.com.brisatia.ubookapp.ui.activity.MainNavigationActivity
import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper

/**
 * The launcher: a logged-in customer goes to the main navigation, a guest to the login. An app link
 * goes on to DeeplinkManager.handle: from the main navigation for a customer; here for a guest, whose links
 * only reach the login and the sign-up. While kids mode holds (only its parental gate ends it) a
 * customer goes to the kids home and a link goes nowhere.
 */
class StartActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The link is read before branching. A customer's link travels as the main navigation
        // intent's data. A guest's link is handled right after the login screen is opened.
        val link = intent.data
        // Kids mode is checked first, so it overrides the link: for a logged-in customer with kids
        // mode set, the link is dropped.
        if (CustomerHelper.isLogged() && SharedDataHelper.getStartOnKidsMode()) AppUtil.goToKidsActivity(this)
        else if (CustomerHelper.isLogged()) startActivity(MainNavigationActivity.newIntent(this).setData(link))
        else {
            AppUtil.goToHomeLoginActivity(this)
            link?.let { DeeplinkManager.handle(this, it) }
        }
        finish()
    }
}
