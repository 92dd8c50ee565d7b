/*
 * Builds the intent that opens one product's details and, when the screen starts, rebuilds the
 * details fragment from the same extras. newIntent writes the product, the reference action and
 * screen, and the two analytics screen names under private keys. getFragmentInstance reads them
 * back under those same keys, so the two must stay in step.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent

import androidx.core.content.IntentCompat

import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsFragment

import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen

/**
 * The details of one product (AppUtil.processProductAction); the episode pages and the series'
 * product lists are pushed over it.
 */
class ProductDetailsActivity : BaseActivity() {

    /**
     * The product extra is required and throws a NullPointerException when absent. The reference
     * action, reference screen and both screen names may be missing and reach the fragment as
     * null.
     */
    override fun getFragmentInstance(): BaseFragment = ProductDetailsFragment.newInstance(
        IntentCompat.getParcelableExtra(intent, EXTRA_PRODUCT, Product::class.java)!!,
        IntentCompat.getParcelableExtra(intent, EXTRA_REF_ACTION, ReferenceAction::class.java),
        IntentCompat.getParcelableExtra(intent, EXTRA_REF_SCREEN, ReferenceScreen::class.java),
        intent.getStringExtra(EXTRA_SCREEN_BEFORE_CLICK),
        intent.getStringExtra(EXTRA_SCREEN_CATALOG)
    )

    companion object {
        private const val EXTRA_PRODUCT = "product"
        private const val EXTRA_REF_ACTION = "refAction"
        private const val EXTRA_REF_SCREEN = "refScreen"
        private const val EXTRA_SCREEN_BEFORE_CLICK = "screenBeforeClickForAnalytics"
        private const val EXTRA_SCREEN_CATALOG = "screenCatalog"

        fun newIntent(
            context: Context, product: Product, refAction: ReferenceAction?, refScreen: ReferenceScreen?,
            screenBeforeClickForAnalytics: String?, screenCatalog: String?
        ): Intent = Intent(context, ProductDetailsActivity::class.java)
            .putExtra(EXTRA_PRODUCT, product)
            .putExtra(EXTRA_REF_ACTION, refAction)
            .putExtra(EXTRA_REF_SCREEN, refScreen)
            .putExtra(EXTRA_SCREEN_BEFORE_CLICK, screenBeforeClickForAnalytics)
            .putExtra(EXTRA_SCREEN_CATALOG, screenCatalog)
    }
}
