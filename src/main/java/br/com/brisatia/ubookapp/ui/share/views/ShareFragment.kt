/*
 * Shows a dialog listing four ways to share the product passed in the arguments, and acts on the
 * index of the option picked. Index 0 opens the default share through Utils.share with
 * forceDefault, index 1 copies the product's share URL, and indices 2 and 3 open
 * ShareStoryForProductActivity for Instagram or Facebook. newInstance stores the product under
 * ARG_PRODUCT, the key onCreateDialog reads.
 */
package br.com.brisatia.ubookapp.ui.share.views

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ShareSocialNetwork
import br.com.brisatia.ubookapp.ui.sharestory.product.views.activity.ShareStoryForProductActivity
import br.com.brisatia.ubookapp.utils.Utils

import com.brisatia.domain.Product

/**
 * The app's own share sheet for a product (Utils.share when EnvironmentUtil.useCustomShare()):
 * share the product's address through the system chooser, copy it, or share the product to
 * Instagram or Facebook stories (ShareStoryForProductActivity).
 */
class ShareFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The untyped Bundle.getParcelable is deprecated on newer Android versions, hence the
        // suppression.
        @Suppress("DEPRECATION")
        val product = requireArguments().getParcelable<Product>(ARG_PRODUCT)
        // The order of this array fixes the indices the click handler checks.
        val options = arrayOf(getString(R.string.share_option_others), getString(R.string.share_option_copy),
            getString(R.string.share_option_instagram_stories), getString(R.string.share_option_facebook_stories))
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.share_intent_title)
            .setItems(options) { _, which ->
                if (product == null) return@setItems
                when (which) {
                    // The event flag is false, and forceDefault is set to true.
                    0 -> Utils.share(context, product, forceDefault = true, sendEvent = false)
                    // Copies the product's share URL, the same URL the other share paths build
                    // from the product.
                    1 -> Utils.setClipboardText(requireContext(), Utils.getShareUrlForProduct(product))
                    2 -> startActivity(ShareStoryForProductActivity.newIntent(requireContext(), product, ShareSocialNetwork.INSTAGRAM))
                    else -> startActivity(ShareStoryForProductActivity.newIntent(requireContext(), product, ShareSocialNetwork.FACEBOOK))
                }
            }
            .create()
    }

    companion object {
        private const val ARG_PRODUCT = "product"

        /**
         * The product is passed as a Parcelable in the arguments.
         */
        fun newInstance(product: Product) = ShareFragment().apply {
            arguments = Bundle().apply { putParcelable(ARG_PRODUCT, product) }
        }
    }
}
