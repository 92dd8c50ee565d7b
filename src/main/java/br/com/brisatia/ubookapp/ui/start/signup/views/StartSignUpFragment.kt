/*
 * Hosts the sign-up page in a ComposeView. The view model is created in onCreate and followed by
 * StartScreenHost, which opens the main navigation once the new customer is logged in. The page's
 * callbacks go to the view model or back to the login.
 */
package br.com.brisatia.ubookapp.ui.start.signup.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.StartScreenHost
import br.com.brisatia.ubookapp.ui.start.signup.composables.StartSignUpPage
import br.com.brisatia.ubookapp.ui.start.signup.viewmodel.StartSignUpViewModel
import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.EnvironmentHelper

/**
 * Sign-up (StartSignUpPage): the new customer is logged in and goes to the main navigation.
 */
class StartSignUpFragment : BaseFragment() {

    lateinit var viewModel: StartSignUpViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the form and the acceptance survive configuration changes.
        viewModel = ViewModelProvider(this)[StartSignUpViewModel::class.java]
        // Followed once per fragment instance; a second call would add another collector and
        // repeat every dialog.
        StartScreenHost.follow(this, viewModel.signUpData)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Read once when the view is built, so the Facebook and Google flags reflect the
        // marketplace at that moment.
        val marketplace = ApplicationCore.shared().marketplace
        return ComposeView(requireContext()).apply {
            setContent {
                // acceptance is collected as Compose state, so each toggle recomposes the page.
                // The existing-customer link opens the login and finishes this activity, so Back
                // does not return to the sign-up.
                StartSignUpPage(
                    viewModel = viewModel,
                    startSignUp = viewModel.startSignUp.value,
                    acceptance = viewModel.acceptance.collectAsState().value,
                    onToggleAcceptance = { viewModel.toggleAcceptance() },
                    onClickUseTerms = {},
                    onClickPrivacyPolicy = {},
                    onConfirmButton = { viewModel.signUp() },
                    onClickFacebookLogin = {},
                    onClickGoogleLogin = {},
                    hasFacebookLogin = marketplace.hasFacebookLogin,
                    hasGoogleLogin = marketplace.hasGoogleLogin,
                    isTelcel = false,
                    isBrisatiaKids = EnvironmentHelper.isBrisatiaKids(),
                    onClickTelcelButton = {},
                    onClickAlreadyCustomerLogin = {
                        AppUtil.goToHomeLoginActivity(context)
                        activity?.finish()
                    },
                )
            }
        }
    }

    companion object {
        fun newInstance() = StartSignUpFragment()
    }
}
