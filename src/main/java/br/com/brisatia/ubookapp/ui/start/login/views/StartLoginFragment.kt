/*
 * Hosts the e-mail login page in a ComposeView. The view model is created in onCreate and handed
 * to StartScreenHost, so its state is followed once per fragment instance, not once per view. The
 * page's callbacks call the view model or open the SMS login and sign-up screens.
 */
package br.com.brisatia.ubookapp.ui.start.login.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.StartScreenHost
import br.com.brisatia.ubookapp.ui.start.login.composables.StartLoginPage
import br.com.brisatia.ubookapp.ui.start.login.viewmodels.StartLoginViewModel
import br.com.brisatia.ubookapp.ui.start.loginmobile.views.activity.StartLoginMobileActivity
import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.EnvironmentHelper

/**
 * E-mail and password login (StartLoginPage). A customer who forgot the password, or has an
 * account to activate, logs in with a code sent by SMS.
 */
class StartLoginFragment : BaseFragment() {

    lateinit var viewModel: StartLoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the typed form survives configuration changes.
        viewModel = ViewModelProvider(this)[StartLoginViewModel::class.java]
        // Must come after the lateinit view model is assigned, because follow reads its flow. Each
        // extra call would add another collector and repeat every dialog.
        StartScreenHost.follow(this, viewModel.loginData)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Read once when the view is built, so the Facebook and Google flags reflect the
        // marketplace at that moment.
        val marketplace = ApplicationCore.shared().marketplace
        return ComposeView(requireContext()).apply {
            setContent {
                // Forgot password and account activation both open the same SMS login screen.
                StartLoginPage(
                    viewModel = viewModel,
                    onConfirmButton = { viewModel.login() },
                    onClickForgotPassword = { startActivity(StartLoginMobileActivity.newIntent(requireContext())) },
                    onClickFacebookLogin = {},
                    onClickGoogleLogin = {},
                    hasFacebookLogin = marketplace.hasFacebookLogin,
                    hasGoogleLogin = marketplace.hasGoogleLogin,
                    hasSignup = true,
                    isTelcel = false,
                    isBrisatiaKids = EnvironmentHelper.isBrisatiaKids(),
                    onClickActivateAccountButton = { startActivity(StartLoginMobileActivity.newIntent(requireContext())) },
                    onClickSignUp = { AppUtil.goToHomeSignUpActivity(context) },
                )
            }
        }
    }

    companion object {
        fun newInstance() = StartLoginFragment()
    }
}
