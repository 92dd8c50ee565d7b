/*
 * Backs the account profile screen by exposing StateFlows that the UI observes: customer text
 * fields, visibility flags and the list of account option rows. onLoadNewData fills all of them in
 * one pass. Customer fields are first copied from the shared customer object, then refreshed again
 * after an asynchronous remote fetch. The option list and the flags are derived from marketplace
 * settings on ApplicationCore and from which app variant EnvironmentHelper reports. itemSelected
 * records the row the user taps in a separate flow.
 */
package br.com.brisatia.ubookapp.ui.account.profile.viewmodels

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.AccountOptionItem
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.CustomerUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil

import com.cioccarellia.kite.Kite.string
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.systemservice.CustomerSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class AccountProfileViewModel : BaseViewModel() {


    // variables
    val listItemsData by lazy { MutableStateFlow(ArrayList<AccountOptionItem>()) }
    /**
     * Holds a default AccountOptionItem until itemSelected is first called.
     */
    val item by lazy { MutableStateFlow(AccountOptionItem()) }

    /**
     * These text flows stay empty until loadLocalCostumerData copies the customer's values in.
     */
    val profilePictureUrl by lazy { MutableStateFlow("") }
    val nickname by lazy { MutableStateFlow("") }
    val subscriptionCaption by lazy { MutableStateFlow("") }
    val email by lazy { MutableStateFlow("") }
    val showSubscription by lazy { MutableStateFlow(false) }
    val hasPlanChange by lazy { MutableStateFlow(false) }
    /**
     * Defaults to visible; onLoadNewData replaces it with the environment setting.
     */
    val showToolbarBackButton by lazy { MutableStateFlow(true) }
    val showAssociateAccountButton by lazy { MutableStateFlow(false) }


    override fun onLoadNewData() {
        super.onLoadNewData()

        // Runs before showSubscriptionOptions because its synchronous local load sets
        // hasPlanChange, which that method reads.
        this.loadRemoteCustomerData()
        this.showSubscriptionOptions()
        this.setHasPlanChange()
        this.setListItemsData()
        this.showAssociateAccountButton()
        this.showToolbarBackButton.value = EnvironmentUtil.showAccountBackButton()
    }

    private fun setListItemsData() {
        // The same ArrayList is cleared and refilled in place, so each reload starts empty instead
        // of appending duplicate rows; the flow keeps the same list instance.
        this.listItemsData.value.clear()
        // The kids shortcut needs kids mode on the marketplace and is skipped when already running
        // in the kids app.
        if (ApplicationCore.shared().marketplace.hasKidsMode && !EnvironmentHelper.isBrisatiaKids())
            listItemsData.value.add(AccountOptionItem(AccountOptionItem.Type.DEFAULT, AccountOptionItem.Action.GO_TO_KIDS, string[R.string.account_option_go_to_kids], "", 0, R.drawable.ic_account_option_go_to_kids))
        if (EnvironmentUtil.showAccountOptionsMyBooks())
            listItemsData.value.add(AccountOptionItem(AccountOptionItem.Type.DEFAULT, AccountOptionItem.Action.PURCHASE_HISTORY, string[R.string.account_option_purchase_history], "", 0, R.drawable.ic_account_option_purchase_history))
        if (EnvironmentUtil.showAccountOptionsManageSubscriptions())
            listItemsData.value.add(AccountOptionItem(AccountOptionItem.Type.DEFAULT, AccountOptionItem.Action.MANAGE_SUBSCRIPTIONS, string[R.string.account_option_manage_subscriptions], "", 0, R.drawable.ic_account_option_manage_subscriptions))
        // FAQ appears only when the marketplace has a non-empty FAQ URL.
        if (ApplicationCore.shared().marketplace.faqUrl.isNotEmpty())
            listItemsData.value.add(AccountOptionItem(AccountOptionItem.Type.DEFAULT, AccountOptionItem.Action.FAQ, string[R.string.account_option_go_to_faq], "", 0, R.drawable.ic_account_option_go_to_faq))
        // Logout is added unconditionally, after the conditional options. For example, in the news
        // app with FAQ set, the list reads FAQ, logout, the apps title, then the app rows.
        listItemsData.value.add(AccountOptionItem(AccountOptionItem.Type.DEFAULT, AccountOptionItem.Action.LOGOUT, string[R.string.account_option_logout], "", 0, R.drawable.ic_account_option_logout))
        // the list of the other apps is only shown in the secondary apps
        if (EnvironmentHelper.isBrisatiaNews() || EnvironmentHelper.isBrisatiaMusic() || EnvironmentHelper.isBrisatiaKids()) {
            // Title row with no icons (both ids 0); it heads the rows that makeAppList appends
            // next.
            this.listItemsData.value.add(AccountOptionItem(AccountOptionItem.Type.TITLE_APPS, AccountOptionItem.Action.NONE, string[R.string.accounts_app_list_title], "", 0, 0))
            this.makeAppList()
        }
    }

    /**
     * Adds one ITEM_APPS row for each variant that is not the current one. In the music app, for
     * example, the rows are Brisatia, News and Kids, in that order.
     */
    private fun makeAppList() {
        if (!EnvironmentHelper.isBrisatia())
            this.listItemsData.value.add(AccountOptionItem(AccountOptionItem.Type.ITEM_APPS, AccountOptionItem.Action.GO_TO_APP_BRISATIA, string[R.string.main_app_name], string[R.string.main_app_call_action], R.drawable.ic_logo_rounded_brisatia, R.drawable.ic_account_goto_app))
        if (!EnvironmentHelper.isBrisatiaMusic())
            this.listItemsData.value.add(AccountOptionItem(AccountOptionItem.Type.ITEM_APPS, AccountOptionItem.Action.GO_TO_APP_MUSIC, string[R.string.music_app_name], string[R.string.music_app_call_action], R.drawable.ic_logo_rounded_music, R.drawable.ic_account_goto_app))
        if (!EnvironmentHelper.isBrisatiaNews())
            this.listItemsData.value.add(AccountOptionItem(AccountOptionItem.Type.ITEM_APPS, AccountOptionItem.Action.GO_TO_APP_NEWS, string[R.string.news_app_name], string[R.string.news_app_call_action], R.drawable.ic_logo_rounded_news, R.drawable.ic_account_goto_app))
        if (!EnvironmentHelper.isBrisatiaKids())
            this.listItemsData.value.add(AccountOptionItem(AccountOptionItem.Type.ITEM_APPS, AccountOptionItem.Action.GO_TO_APP_KIDS, string[R.string.kids_app_name], string[R.string.kids_app_call_action], R.drawable.ic_logo_rounded_kids, R.drawable.ic_account_goto_app))
    }

    /**
     * With no active subscription the section is shown. The marketplace check at the end runs last
     * and overrides every earlier branch.
     */
    private fun showSubscriptionOptions() {
        if (CustomerHelper.subscriptionActive()) {
            if (CustomerHelper.subscriptionExpired())
                this.showSubscription.value = true
            else if (CustomerHelper.subscriptionCanceled())
                this.showSubscription.value = true
            else if (CustomerHelper.subscriptionActive())
                this.showSubscription.value = false
            else if (this.hasPlanChange.value)
                this.showSubscription.value = true
        } else {
            this.showSubscription.value = true
        }

        // Without Google subscriptions on the marketplace the section is always hidden, whatever
        // the customer's state.
        if (!ApplicationCore.shared().marketplace.hasGoogleSubscription)
            this.showSubscription.value = false
    }

    private fun showAssociateAccountButton() {
        // The button shows when either Facebook or Google login is enabled, and is hidden only
        // when both are off.
        if (ApplicationCore.shared().marketplace.hasFacebookLogin)
            this.showAssociateAccountButton.value = true
        else if (ApplicationCore.shared().marketplace.hasGoogleLogin)
            this.showAssociateAccountButton.value = true
        else
            this.showAssociateAccountButton.value = false
    }

    private fun loadRemoteCustomerData() {
        // Local data goes in first so the fields fill at once, before the network call returns.
        loadLocalCostumerData()
        // fetch the customer on the IO dispatcher, then refresh the local fields on the main thread
        launch(Dispatchers.IO) {
            val result = CustomerSystemService.getData(CustomerHelper.getToken())
            // The change event and the additional-data processing run whether or not the fetch
            // succeeded.
            AppEvents.onCustomerDataChanged()
            AppUtil.processCustomerLoginAdditionalData(ApplicationCore.shared().customer)
            withContext(Dispatchers.Main) {
                // Fields are reloaded from the shared customer only on success; on failure the
                // earlier local values stay.
                if (result.response.success) {
                    this@AccountProfileViewModel.loadLocalCostumerData()
                }
            }
        }
    }

    /**
     * Public, so other callers can refresh the fields. It also sets hasPlanChange, the same value
     * setHasPlanChange writes.
     */
    fun loadLocalCostumerData() {
        nickname.value = ApplicationCore.shared().customer.nickname
        subscriptionCaption.value = CustomerUtil.getRealSubscriptionCaption()
        email.value = ApplicationCore.shared().customer.email
        hasPlanChange.value = ApplicationCore.shared().customer.hasPlanChange
    }

    fun itemSelected(item: AccountOptionItem) {
        this.item.value = item
    }

    private fun setHasPlanChange() {
        this.hasPlanChange.value = ApplicationCore.shared().customer.hasPlanChange
    }

    /**
     * Returns true unconditionally; no state is checked.
     */
    override fun needLoadNewData(): Boolean {
        return true
    }

    override fun canReloadData(): Boolean {
        return true
    }

}
