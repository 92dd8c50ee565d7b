/*
 * Hosts the two-step SMS login page in a ComposeView. The view model is made in onCreate and
 * followed by StartScreenHost. The page's buttons call the view model's start, validate and
 * cancel.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.StartScreenHost
import br.com.brisatia.ubookapp.ui.start.loginmobile.composables.StartLoginMobilePage
import br.com.brisatia.ubookapp.ui.start.loginmobile.viewmodels.StartLoginMobileViewModel

/**
 * SMS login (StartLoginMobilePage): the phone, then the code sent to it.
 */
class StartLoginMobileFragment : BaseFragment() {

    lateinit var viewModel: StartLoginMobileViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the typed phone and the current step survive configuration
        // changes.
        viewModel = ViewModelProvider(this)[StartLoginMobileViewModel::class.java]
        // Followed once per fragment instance; dialogs and the move to the main navigation come
        // only from loginData.
        StartScreenHost.follow(this, viewModel.loginData)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                // isStep1 is collected as Compose state, so the page recomposes and switches steps
                // when the view model changes it. The time arguments are passed empty, with
                // showTime false.
                StartLoginMobilePage(
                    viewModel = viewModel,
                    isStep1 = viewModel.isStep1.collectAsState().value,
                    onLoginClick = { viewModel.loginWithSmsStart() },
                    onLoginSMSValidate = { viewModel.loginWithSmsValidate() },
                    onCancelClick = { viewModel.cancel() },
                    fullTimeUntilSmsReach = "",
                    timeUntilSmsReach = "",
                    showTime = false,
                )
            }
        }

    companion object {
        fun newInstance() = StartLoginMobileFragment()
    }
}
