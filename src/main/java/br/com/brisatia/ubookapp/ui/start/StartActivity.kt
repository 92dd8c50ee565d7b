package br.com.brisatia.ubookapp.ui.start

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import br.com.brisatia.ubookapp.ui.activity.MainNavigationActivity
import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper

/**
 * The launcher: a logged-in customer goes to the main navigation (to the kids home while kids mode
 * holds: only its parental gate ends it), a guest to the login.
 */
class StartActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (CustomerHelper.isLogged() && SharedDataHelper.getStartOnKidsMode()) AppUtil.goToKidsActivity(this)
        else if (CustomerHelper.isLogged()) startActivity(MainNavigationActivity.newIntent(this))
        else AppUtil.goToHomeLoginActivity(this)
        finish()
    }
}
