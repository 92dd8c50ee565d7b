/*
 * Loads the licences held in the customer's bundle libraries, fetches each licence's product and
 * shows the products in a selectable grid. Picking one enables the exchange button, which sends
 * that licence's id with the wanted product's catalog id. products feeds the adapter and
 * licenseByCatalogId maps each shown product back to its licence, so both are rebuilt together on
 * the main thread. Loading and the exchange call run on the IO dispatcher and return to the main
 * thread for all view work. The host activity passes the wanted product in, and the fragment
 * finishes that activity after a successful exchange.
 */
package br.com.brisatia.ubookapp.ui.digitallicense.exchange.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.IntentCompat
import androidx.core.os.BundleCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.digitallicense.exchange.adapters.DigitalLicenseExchangeAdapter
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.License
import com.brisatia.domain.Product
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.ProductSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The digital licence exchange (AppUtil.processDigitalLicenseExchangeAction): the customer picks
 * which of the products their licences hold to give up for the product given, and exchanges it.
 */
class DigitalLicenseExchangeFragment : BaseFragment(), DigitalLicenseExchangeAdapter.DigitalLicenseExchangeAdapterListener {

    /**
     * Set from the arguments in onGetArguments; a fragment made without the product argument
     * throws a NullPointerException there.
     */
    private lateinit var product: Product
    /**
     * The same list object is handed to the adapter, so it is cleared and refilled in place, never
     * replaced.
     */
    private val products = ArrayList<Product>()
    /**
     * Keyed by product catalog id, so the selected product can be turned back into the licence to
     * give up.
     */
    private val licenseByCatalogId = HashMap<Long, License>()
    private var adapter: DigitalLicenseExchangeAdapter? = null
    private var tvEmpty: TextView? = null
    private var btExchange: Button? = null

    override fun getFragmentLayout(): Int = R.layout.fragment_digital_license_exchange

    override fun onGetArguments(arguments: Bundle) {
        product = BundleCompat.getParcelable(arguments, ARG_PRODUCT, Product::class.java)!!
    }

    override fun createAll(view: View) {
        tvEmpty = view.findViewById(R.id.tvEmpty)
        btExchange = view.findViewById(R.id.btExchange)
        // Built once with the shared, still-empty list; selections come back to this fragment
        // through the listener.
        adapter = DigitalLicenseExchangeAdapter(context, products, LIST_ID, null).also { it.listener = this }
    }

    override fun bindAll(view: View) {
        view.findViewById<TextView>(R.id.tvDescription).text = getString(R.string.digital_license_exchange_description, product.title)
        val columns = resources.getInteger(
            if (Application.instance.appData.isTablet) R.integer.product_list_space_covers_tablet_default
            else R.integer.product_list_space_covers_default
        )
        view.findViewById<RecyclerView>(R.id.rvProducts).apply {
            layoutManager = GridLayoutManager(context, columns)
            adapter = this@DigitalLicenseExchangeFragment.adapter
        }
        btExchange?.setOnClickListener { exchange() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().title = getString(R.string.digital_license_exchange_title)
        validateLoadData()
    }

    /**
     * The customer's licences of the libraries of their bundles, each with its product; the product
     * wanted is not offered for itself.
     */
    override fun onLoadNewData() {
        showLoadingView()
        // The licences are fetched once, then each product with its own request, one after
        // another, off the main thread.
        launch(Dispatchers.IO) {
            val libraryIds = ApplicationCore.shared().customer.bundleDigitalLicenses
                .flatMap { it.libraryIds }.distinct().map { it.toString() }
            val data = CustomerSystemService.getMyLicenses(ArrayList(libraryIds), 0, PAGE_SIZE, "", true)
            val token = CustomerHelper.getToken()
            // The wanted product's own licence is filtered out. A failed licence call gives an
            // empty list and so shows the empty text.
            val held = if (data.response.success) data.list.filter { it.productId != product.catalogId } else emptyList()
            // A product whose request fails or holds no product is dropped along with its licence,
            // so every shown product has a licence in the map.
            val loaded = held.mapNotNull { license ->
                ProductSystemService.get(license.productId, false, token).takeIf { it.response.success }?.product?.let { license to it }
            }
            withContext(Dispatchers.Main) {
                licenseByCatalogId.clear()
                // Here product is the licence's product and shadows the field holding the wanted
                // one.
                loaded.forEach { (license, product) -> licenseByCatalogId[product.catalogId] = license }
                products.clear()
                products.addAll(loaded.map { it.second })
                adapter?.notifyDataSetChanged()
                tvEmpty?.visibility = if (products.isEmpty()) View.VISIBLE else View.GONE
                showContentView()
            }
        }
    }

    override fun onDigitalLicenseSelectedItem(product: Product) {
        adapter?.let {
            // Tapping the product already selected does not redraw the grid; the button is enabled
            // either way.
            if (it.selectedProduct?.catalogId != product.catalogId) {
                it.selectedProduct = product
                it.notifyDataSetChanged()
            }
        }
        btExchange?.isEnabled = true
    }

    /**
     * Sends the exchange of the chosen product's licence for the product wanted; the customer the
     * server sends back (with the exchanged licence) becomes the current one.
     */
    private fun exchange() {
        // With nothing selected, or a selection with no licence in the map, the tap does nothing.
        val license = adapter?.selectedProduct?.let { licenseByCatalogId[it.catalogId] } ?: return
        // The button stays disabled while the request runs, so a second tap cannot send a second
        // exchange.
        btExchange?.isEnabled = false
        UIUtil.showProgressDialog(context)
        launch(Dispatchers.IO) {
            val data = CustomerSystemService.exchangeLicense(license.id, product.catalogId)
            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()
                // If the fragment was detached while the request ran, nothing more is shown.
                val context = context ?: return@withContext
                if (data.response.success) {
                    Toast.makeText(context, getString(R.string.digital_license_exchange_success, product.title), Toast.LENGTH_LONG).show()
                    // On success the whole screen closes; on failure the button comes back so the
                    // customer can try again.
                    activity?.finish()
                } else {
                    btExchange?.isEnabled = true
                    UIUtil.showErrorDialog(context, getString(R.string.dialog_title), ResponseUtils.getResponseMessage(data.response))
                }
            }
        }
    }

    override fun getScreenNameForAnalytics(): String = getString(R.string.digital_license_exchange_title)

    override fun getScreenTypeForAnalytics(): String = "digital-license-exchange"

    companion object {
        private const val ARG_PRODUCT = "product"
        private const val PAGE_SIZE = 100
        // The customer's own list ("my products")
        private const val LIST_ID = 0L

        fun newInstance(product: Product) = DigitalLicenseExchangeFragment().apply {
            arguments = Bundle().apply { putParcelable(ARG_PRODUCT, product) }
        }
    }
}

/**
 * The digital licence exchange screen for one product.
 */
class DigitalLicenseExchangeActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment =
        DigitalLicenseExchangeFragment.newInstance(IntentCompat.getParcelableExtra(intent, EXTRA_PRODUCT, Product::class.java)!!)

    companion object {
        const val EXTRA_PRODUCT = "product"

        fun newIntent(context: Context, product: Product) =
            Intent(context, DigitalLicenseExchangeActivity::class.java).putExtra(EXTRA_PRODUCT, product)
    }
}
