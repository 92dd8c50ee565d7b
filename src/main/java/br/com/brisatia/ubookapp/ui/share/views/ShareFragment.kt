package br.com.brisatia.ubookapp.ui.share.views

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.Utils

import com.brisatia.domain.Product

/**
 * The app's own share sheet for a product (Utils.share when EnvironmentUtil.useCustomShare()):
 * share the product's address through the system chooser, or copy it.
 */
class ShareFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        @Suppress("DEPRECATION")
        val product = requireArguments().getParcelable<Product>(ARG_PRODUCT)
        val options = arrayOf(getString(R.string.share_option_others), getString(R.string.share_option_copy))
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.share_intent_title)
            .setItems(options) { _, which ->
                if (product == null) return@setItems
                if (which == 0) {
                    Utils.share(context, product, forceDefault = true, sendEvent = false)
                } else {
                    Utils.setClipboardText(requireContext(), Utils.getShareUrlForProduct(product))
                }
            }
            .create()
    }

    companion object {
        private const val ARG_PRODUCT = "product"

        fun newInstance(product: Product) = ShareFragment().apply {
            arguments = Bundle().apply { putParcelable(ARG_PRODUCT, product) }
        }
    }
}
