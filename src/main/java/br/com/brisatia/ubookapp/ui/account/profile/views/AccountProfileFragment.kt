/*
 * Shows the account page as a compose screen fed by AccountProfileViewModel. onCreate gets the
 * view model, onCreateView collects its state flows into AccountProfileScreen, and onResume asks
 * the view model to load, so the page refreshes each time it comes back. Clicks come back as
 * callbacks. Subscribe and settings open other screens, and option rows go through onOptionClick,
 * which routes each action to a screen, a store page or logout.
 */
package br.com.brisatia.ubookapp.ui.account.profile.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.AccountOptionItem
import br.com.brisatia.ubookapp.ui.account.profile.composables.AccountProfileScreen
import br.com.brisatia.ubookapp.ui.account.profile.viewmodels.AccountProfileViewModel
import br.com.brisatia.ubookapp.ui.activity.SettingsActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.AppIdEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.systemservice.CustomerSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The account page (AccountProfileScreen): the customer's data, subscribe, settings, and the
 * options of AccountProfileViewModel, each performed here. The data is reloaded whenever the page
 * is shown.
 */
class AccountProfileFragment : BaseFragment() {

    /**
     * Set in onCreate, which runs before onCreateView, so the compose content can read it; reading
     * it before then throws.
     */
    lateinit var viewModel: AccountProfileViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same instance survives configuration changes while the
        // fragment lives.
        viewModel = ViewModelProvider(this)[AccountProfileViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                // Each collectAsState turns a view-model state flow into compose state, so a new
                // value recomposes the screen with it.
                val showBackButton by viewModel.showToolbarBackButton.collectAsState()
                val profilePictureUrl by viewModel.profilePictureUrl.collectAsState()
                val nickname by viewModel.nickname.collectAsState()
                val email by viewModel.email.collectAsState()
                val subscriptionCaption by viewModel.subscriptionCaption.collectAsState()
                val showSubscription by viewModel.showSubscription.collectAsState()
                val showAssociateButton by viewModel.showAssociateAccountButton.collectAsState()
                val hasPlanChange by viewModel.hasPlanChange.collectAsState()
                AccountProfileScreen(
                    viewModel = viewModel,
                    showBackButton = showBackButton,
                    onBackPressed = { requireActivity().onBackPressedDispatcher.onBackPressed() },
                    onSettingsClick = { startActivity(SettingsActivity.newIntent(requireContext())) },
                    isBrisatiaKids = EnvironmentHelper.isBrisatiaKids(),
                    hasToolbarLogo = false,
                    profilePictureUrl = profilePictureUrl,
                    textNick = nickname,
                    email = email,
                    subscriptionCaption = subscriptionCaption,
                    isSubscribeVisible = showSubscription,
                    showAssociateButton = showAssociateButton,
                    hasPlanChange = hasPlanChange,
                    onSubscribeClick = {
                        AppUtil.goToSubscription(context, null, ReferenceAction("account", "pricing-page"), ReferenceScreen(screenTypeForAnalytics, screenNameForAnalytics))
                    },
                    // Associating a Facebook or Google account needs their sign-in, which this build does not have
                    onAssociateAccountsClick = {},
                    onOptionClick = { onOptionClick(it) },
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, the first included, so data is requested when the page first
        // appears and again after returning from another screen.
        viewModel.validateLoadData()
    }

    private fun onOptionClick(item: AccountOptionItem) {
        // A click that arrives after the fragment is detached does nothing.
        val context = context ?: return
        when (item.action) {
            AccountOptionItem.Action.LOGOUT -> logout()
            // Managing subscriptions opens the same settings screen as the settings button.
            AccountOptionItem.Action.MANAGE_SUBSCRIPTIONS -> startActivity(SettingsActivity.newIntent(context))
            AccountOptionItem.Action.PURCHASE_HISTORY -> AppUtil.goToPurchaseHistoryActivity(context)
            AccountOptionItem.Action.FAQ ->
                AppUtil.goToWebViewActivity(context, item.title, ApplicationCore.shared().marketplace.faqUrl)
            // The other apps: the main app by its id, the others by their names, in the app store
            AccountOptionItem.Action.GO_TO_APP_BRISATIA ->
                Utils.openExternalURL(context, "market://details?id=" + AppIdEnum.BRISATIA_ANDROID)
            // The option title is encoded before it goes into the store query, so spaces and
            // symbols survive; for example, a space becomes %20.
            AccountOptionItem.Action.GO_TO_APP_MUSIC, AccountOptionItem.Action.GO_TO_APP_NEWS,
            AccountOptionItem.Action.GO_TO_APP_KIDS ->
                Utils.openExternalURL(context, "market://search?q=" + android.net.Uri.encode(item.title))
            else -> {}
        }
    }

    /**
     * Ends the session on the server and here, then goes back to the login.
     */
    private fun logout() {
        // The server call runs on IO, and navigation happens only afterwards, on Main.
        launch(Dispatchers.IO) {
            // The token is read at call time. Navigation follows once this call returns.
            CustomerSystemService.logout(CustomerHelper.getToken())
            withContext(Dispatchers.Main) {
                // The fragment may have left its activity during the network call; in that case
                // nothing more is done.
                val activity = activity ?: return@withContext
                AppUtil.goToHomeLoginActivity(activity)
                // finishAffinity also closes the activities below in this task, so back from the
                // login cannot return to the account pages.
                activity.finishAffinity()
            }
        }
    }

    /**
     * This name and the type below make up the ReferenceScreen sent with the subscribe click.
     */
    override fun getScreenNameForAnalytics(): String = getString(R.string.title_account)

    override fun getScreenTypeForAnalytics(): String = "account"

    companion object {
        fun newInstance() = AccountProfileFragment()
    }
}
