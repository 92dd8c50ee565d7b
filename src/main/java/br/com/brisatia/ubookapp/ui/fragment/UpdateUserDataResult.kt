/*
 * Finishes a voucher redemption on screen, using the customer data read after the voucher was
 * used.
 */
package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.CustomerUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.systemservice.CustomerSystemServiceGetData

/**
 * The end of a redemption: the customer was read again after the voucher was used; the progress
 * dialog closes and the new subscription is shown (or why the customer could not be read).
 */
internal fun updateUserDataResult(data: CustomerSystemServiceGetData, f: VoucherFragment) {
    // Closed first, so the dialog goes away even when the fragment has already left its activity.
    UIUtil.hideProgressDialog()
    val activity = f.activity ?: return
    if (data.response.success) {
        // On success the voucher field is emptied, so the used code is no longer in it.
        f.view?.findViewById<android.widget.EditText>(R.id.voucherField)?.setText("")
        UIUtil.showSuccessDialog(activity, Kite.string.get(R.string.voucher_success_title), CustomerUtil.getRealSubscriptionCaption())
    } else {
        // The message comes from the response, so the customer sees why the data could not be
        // read.
        UIUtil.showErrorDialog(activity, Kite.string.get(R.string.dialog_title), ResponseUtils.getResponseMessage(data.response))
    }
}
