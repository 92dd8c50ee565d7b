package br.com.brisatia.ubookapp.ui.start

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import br.com.brisatia.ubookapp.ui.activity.MainNavigationActivity
import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.helper.CustomerHelper

/**
 * The launcher: a logged-in customer goes to the main navigation, a guest to the login.
 */
class StartActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (CustomerHelper.isLogged()) startActivity(MainNavigationActivity.newIntent(this))
        else AppUtil.goToHomeLoginActivity(this)
        finish()
    }
}
