/*
 * Opens a product's share-story screen. newIntent packs the product and the social network into
 * the intent's extras, using the fragment's own arguments builder. getFragmentInstance hands those
 * same extras back to the fragment, so both sides use the same bundle keys.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.views.activity

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.enums.ShareSocialNetwork
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.sharestory.product.views.ShareStoryForProductFragment

import com.brisatia.domain.Product

/**
 * The share-story screen of a product (ShareStoryForProductFragment), opened from the share sheet.
 */
class ShareStoryForProductActivity : BaseActivity() {

    /**
     * The extras are asserted non-null, so an intent started without the extras that newIntent
     * adds throws here.
     */
    override fun getFragmentInstance(): BaseFragment = ShareStoryForProductFragment.newInstance(intent.extras!!)

    companion object {
        fun newIntent(context: Context, product: Product, socialNetwork: ShareSocialNetwork) =
            Intent(context, ShareStoryForProductActivity::class.java)
                .putExtras(ShareStoryForProductFragment.arguments(product, socialNetwork))
    }
}
