/*
 * Lists the products of the customer's digital licences by reusing the purchase history screen. It
 * replaces only where the catalog ids come from, the empty text and the analytics names, and hosts
 * that fragment in a plain activity.
 */
package br.com.brisatia.ubookapp.ui.digitallicense

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.purchasehistory.PurchaseHistoryFragment
import com.brisatia.core.ApplicationCore
import com.brisatia.systemservice.CustomerSystemService

/**
 * The customer's digital licences (the products their licence bundles hold now, read from the
 * server), listed as the purchase history lists the purchased products.
 */
class DigitalLicenseListFragment : PurchaseHistoryFragment() {

    override val emptyText: Int = R.string.digital_license_list_empty

    override fun loadCatalogIds(): List<Long> {
        // Library ids from all bundles are merged and deduplicated before the call: bundles
        // holding [1, 2] and [2, 3] give "1", "2", "3".
        val libraryIds = ApplicationCore.shared().customer.bundleDigitalLicenses
            .flatMap { it.libraryIds }.distinct().map { it.toString() }
        // Only the first page of up to 100 licences is asked for; a failed response gives an empty
        // list, not an error.
        val data = CustomerSystemService.getMyLicenses(ArrayList(libraryIds), 0, PAGE_SIZE, "", true)
        return if (data.response.success) data.list.map { it.productId } else emptyList()
    }

    override fun getScreenNameForAnalytics(): String = getString(R.string.digital_license_list_title)

    override fun getScreenTypeForAnalytics(): String = "digital-licenses"

    companion object {
        private const val PAGE_SIZE = 100
    }
}

/**
 * The screen of the customer's digital licences (AppUtil.goToDigitalLicenseListActivity).
 */
class DigitalLicenseListActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment = DigitalLicenseListFragment()

    companion object {
        fun newIntent(context: Context) = Intent(context, DigitalLicenseListActivity::class.java)
    }
}
