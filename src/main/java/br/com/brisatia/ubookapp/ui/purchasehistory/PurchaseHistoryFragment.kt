/*
 * Lists the products the customer holds licences for in a three-column grid built in code, and
 * lets the customer open a product or add it to list 0. onCreateView stacks the RecyclerView and a
 * hidden empty-state TextView in a FrameLayout. onViewCreated sets the activity title and calls
 * validateLoadData. onLoadNewData fetches one product per catalogue id on the IO dispatcher, then
 * on the main thread gives the results to the adapter and shows or hides the empty text. A
 * subclass can change the ids and the empty text through loadCatalogIds and emptyText.
 * PurchaseHistoryActivity hosts a fresh instance.
 */
package br.com.brisatia.ubookapp.ui.purchasehistory

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.PurchaseHistoryListAdapter
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.MyProductSystemService
import com.brisatia.systemservice.ProductSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The products the customer bought (the customer's purchased licences), read from the server; a
 * tap opens the product, the button saves it to the customer's list.
 */
open class PurchaseHistoryFragment : BaseFragment(), PurchaseHistoryListAdapter.PurchaseHistoryListListener {

    /**
     * The adapter is built with this list; later loads reach the adapter through updateItems with
     * a new list, not through this one.
     */
    private val products = ArrayList<Product>()
    var list: RecyclerView? = null
    /**
     * Null until onCreateView runs, so the load coroutine reaches it only through safe calls.
     */
    private var tvEmpty: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        tvEmpty = TextView(context).apply {
            setText(emptyText)
            // Starts hidden and is shown only after a load that ends with no products.
            visibility = View.GONE
        }
        list = RecyclerView(context).apply {
            layoutManager = GridLayoutManager(context, 3)
            // The adapter gets the product list, the row layout and LIST_ID, and this fragment
            // receives its item-click and add-to-list callbacks.
            adapter = PurchaseHistoryListAdapter(context, products, R.layout.list_item_purchase_history, LIST_ID)
                .also { it.listener = this@PurchaseHistoryFragment }
        }
        // The empty text is added last, so it draws over the list when it is visible.
        return android.widget.FrameLayout(context).apply {
            addView(list)
            addView(tvEmpty)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().title = screenNameForAnalytics
        validateLoadData()
    }

    override fun onLoadNewData() {
        showLoadingView()
        // The product requests run one after another, in the order of the ids, so they are kept
        // off the main thread.
        launch(Dispatchers.IO) {
            val token = CustomerHelper.getToken()
            // The token is read once for all requests. A request whose response is unsuccessful,
            // or that has no product, is dropped. For example, ids [5, 7, 9] with 7 failing give
            // the products for 5 and 9, in that order.
            val bought = loadCatalogIds().mapNotNull { catalogId ->
                ProductSystemService.get(catalogId, false, token).takeIf { it.response.success }?.product
            }
            // Views are touched only after switching back to the main thread; the adapter gets its
            // own ArrayList copy of the results.
            withContext(Dispatchers.Main) {
                (list?.adapter as? PurchaseHistoryListAdapter)?.updateItems(ArrayList(bought))
                // An empty result, including the case where every request failed, shows the empty
                // text over the grid.
                tvEmpty?.visibility = if (bought.isEmpty()) View.VISIBLE else View.GONE
                showContentView()
            }
        }
    }

    /** The text shown when there is no product. */
    protected open val emptyText: Int = R.string.purchase_history_empty

    /** The products listed, by catalogue id (read off the main thread). */
    protected open fun loadCatalogIds(): List<Long> = ApplicationCore.shared().customer.purchasedLicenses

    /**
     * Opens the product with 0, false, LIST_ID and true as the leading arguments, and with action
     * and screen references built from this screen's analytics type and name; the last four
     * arguments are null.
     */
    override fun onItemClick(view: View, product: Product) {
        AppUtil.openProduct(view.context, product, 0, false, LIST_ID, true, screenTypeForAnalytics,
            ReferenceAction(screenTypeForAnalytics, "product"), ReferenceScreen(screenTypeForAnalytics, screenNameForAnalytics),
            null, null, null, null)
    }

    /**
     * Adds the product to list LIST_ID off the main thread.
     */
    override fun onAddToMyProductListClick(view: View, product: Product) {
        launch(Dispatchers.IO) {
            MyProductSystemService.add(product.catalogId, LIST_ID, CustomerHelper.getToken())
            // Redraws every row once the call returns, whatever the call returned.
            withContext(Dispatchers.Main) { list?.adapter?.notifyDataSetChanged() }
        }
    }

    /**
     * The screen name, also used as the activity title, is the account option's string.
     */
    override fun getScreenNameForAnalytics(): String = getString(R.string.account_option_purchase_history)

    /**
     * A fixed analytics type, also used to build the references passed when a product is opened.
     */
    override fun getScreenTypeForAnalytics(): String = "purchase-history"

    companion object {
        // The customer's own list ("my products")
        private const val LIST_ID = 0L

        /**
         * Takes no arguments; all of the fragment's data comes from the customer and the server.
         */
        fun newInstance() = PurchaseHistoryFragment()
    }
}

/**
 * The purchase history screen (AppUtil.goToPurchaseHistoryActivity).
 */
class PurchaseHistoryActivity : BaseActivity() {

    /**
     * Each call makes a new fragment with no arguments.
     */
    override fun getFragmentInstance(): BaseFragment = PurchaseHistoryFragment.newInstance()

    companion object {
        // An explicit intent with no extras.
        fun newIntent(context: Context) = Intent(context, PurchaseHistoryActivity::class.java)
    }
}
