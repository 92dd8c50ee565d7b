/*
 * A voucher redemption screen: the customer types a code, ticks a terms checkbox and confirms. The
 * confirm click starts a chain of calls. checkVoucher validates the code, useVoucher redeems it
 * for the plan that validation returned, and updateUserData reloads the customer. Each step runs
 * its service call on an IO coroutine and switches to Main before touching dialogs or views. The
 * progress dialog opened on click is hidden only in the failure branches here. The button, field,
 * links, texts and checkbox tint all take their colours from the current app theme.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.widget.CompoundButtonCompat
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Voucher
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.VoucherSystemService
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VoucherFragment : BaseFragment() {
    private var voucherField: EditText? = null
    private var checkBox: CheckBox? = null
    /**
     * Mirrors the checkbox, but only through its click listener, so it starts false and confirming
     * is refused until the box has been tapped.
     */
    private var isChecked = false
    /**
     * Read once per confirm click, so validation and redemption both send the same code even if
     * the field is edited while they run.
     */
    private var voucherFromEditText: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(Kite.string.get(R.string.title_fragment_plan_list))
        showToolbarBackButton(true)
    }

    override fun createAll(view: View) {
        super.createAll(view)

        // The hard casts assume the layout has these ids with these widget types. A missing or
        // different view throws here, while the lookups below are handled with ?.
        voucherField = view.findViewById<View>(R.id.voucherField) as EditText
        checkBox = view.findViewById<View>(R.id.checkBoxAcceptVoucher) as CheckBox

        val tvInsertYourDiscountCodeBelow =
            view.findViewById<TextView>(R.id.tvInsertYourDiscountCodeBelow)
        val termsCardVoucher = view.findViewById<TextView>(R.id.terms_card_Voucher)
        val linkUserTermsVoucher = view.findViewById<TextView>(R.id.link_user_terms_voucher)
        val linkPrivacyPolicyVoucher = view.findViewById<TextView>(R.id.link_privacy_policy_voucher)

        val button = view.findViewById<View>(R.id.btConfirm) as Button
        button.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.buttonTextColor))
        ViewCompat.setBackgroundTintList(
            button,
            ColorStateList.valueOf(Kite.color.get(Application.instance.appData.currentTheme.buttonBackgroundColor))
        )

        // The keyboard is hidden on both branches, before a dialog appears.
        button.setOnClickListener {
            if (isChecked) {
                voucherFromEditText = voucherField!!.getText().toString()
                UIUtil.showProgressDialog(
                    context,
                    Kite.string.get(R.string.dialog_title),
                    Kite.string.get(R.string.dialog_progress_processing),
                    false
                )
                UIUtil.hideKeyboard(activity)
                // The progress dialog stays open across checkVoucher, useVoucher and
                // updateUserData, and it is closed by whichever step fails.
                checkVoucher()
            } else {
                UIUtil.hideKeyboard(activity)
                UIUtil.showErrorDialog(
                    requireContext(), Kite.string.get(R.string.dialog_title), Kite.string.get(
                        R.string.terms_agreement_required
                    )
                )
            }
        }

        voucherField?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.editTextTextColor))
        voucherField?.setHintTextColor(Kite.color.get(Application.instance.appData.currentTheme.editTextTextColor))

        linkUserTermsVoucher?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.viewTextColor))
        linkUserTermsVoucher?.setOnClickListener { onTermsClick() }

        linkPrivacyPolicyVoucher?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.viewTextColor))
        linkPrivacyPolicyVoucher?.setOnClickListener { onPrivacyClick() }

        tvInsertYourDiscountCodeBelow?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.viewTextColor))

        termsCardVoucher?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.viewTextColor))

        checkBox?.let {
            CompoundButtonCompat.setButtonTintList(
                it,
                ColorStateList.valueOf(
                    Kite.color.get(Application.instance.appData.currentTheme.checkboxColor)
                )
            )

            // Uses a click listener rather than a checked-change listener, so isChecked changes
            // only on user taps.
            checkBox?.setOnClickListener {
                isChecked = checkBox!!.isChecked
            }
        }


    }

    // Validates the code first; a valid voucher is then redeemed in useVoucher
    private fun checkVoucher() {
        launch(Dispatchers.IO) {
            val data = VoucherSystemService.check(voucherFromEditText)
            withContext(Dispatchers.Main) {
                if (data.response.success) {
                    // On success the progress dialog is left open, because redemption continues
                    // straight into the next network step.
                    useVoucher(data.voucher)
                } else {
                    val responseMessage = ResponseUtils.getResponseMessage(data.response)

                    // The analytics error is sent with fixed "voucher"/"Voucher"/"0" values plus
                    // the server message, the same as the failure in useVoucher.
                    AppEvents.onSubscriptionError("voucher", "Voucher", "0", responseMessage)

                    UIUtil.hideProgressDialog()
                    UIUtil.showErrorDialog(
                        requireContext(), Kite.string.get(R.string.dialog_title), responseMessage
                    )
                }
            }
        }
    }

    private fun useVoucher(voucher: Voucher) {
        launch(Dispatchers.IO) {
            // Redeems against the subscriptionPlanId from the check response, so useVoucher must
            // only be called with a voucher from a successful check, and a customer must already
            // be loaded in ApplicationCore.
            val data = VoucherSystemService.use(
                voucherFromEditText, voucher.subscriptionPlanId, ApplicationCore.shared().customer.customerId
            )

            withContext(Dispatchers.Main) {
                if (data.response.success) {
                    // A null code is reported as an empty string. The subscription id is read from
                    // the cached customer before updateUserData refreshes it.
                    AppEvents.onSubscribe("voucher", voucherFromEditText ?: "", ApplicationCore.shared().customer.subscription.id, null, null)
                    AppUtil.onSubscriptionSuccess()
                    // Unlike the failure branch, nothing here hides the progress dialog.
                    updateUserData()
                } else {
                    val responseMessage = ResponseUtils.getResponseMessage(data.response)
                    AppEvents.onSubscriptionError("voucher", "Voucher", "0", responseMessage)

                    UIUtil.hideProgressDialog()
                    UIUtil.showErrorDialog(
                        requireContext(), Kite.string.get(R.string.dialog_title), responseMessage
                    )
                }
            }
        }
    }

    private fun updateUserData() {
        launch(Dispatchers.IO) {
            // Fetches the customer with the stored token so that the redeemed subscription is
            // reflected locally.
            val data = CustomerSystemService.getData(CustomerHelper.getToken())

            withContext(Dispatchers.Main) {
                // Hands both the result and this fragment to the inherited handler, which finishes
                // the flow on the main thread.
                updateUserDataResult(data, this@VoucherFragment)
            }
        }
    }

    private fun onTermsClick() {
        // The marketplace base URL is substituted for %s. The locale passed to format has no
        // effect on a plain %s string.
        val url = String.format(Locale.getDefault(), "%s/termosDeUso/?target=app", MarketplaceHelper.getMarketplaceUrl())
        AppUtil.goToWebViewActivity(context, Kite.string.get(R.string.title_activity_terms_of_use), url)
    }

    private fun onPrivacyClick() {
        // Built the same way as the terms URL, with only the path and the screen title differing.
        val url = String.format(Locale.getDefault(), "%s/privacidade/?target=app", MarketplaceHelper.getMarketplaceUrl())
        AppUtil.goToWebViewActivity(context, Kite.string.get(R.string.title_activity_privacy_policy), url)
    }

    override fun getScreenNameForAnalytics(): String {
        // A fixed screen name for analytics, independent of the toolbar title set in
        // onViewCreated.
        return "Assinatura - Voucher"
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_voucher
    }

    companion object {

        /**
         * Takes no arguments, so the fragment needs nothing from a bundle.
         */
        fun newInstance(): VoucherFragment {
            return VoucherFragment()
        }
    }
}
