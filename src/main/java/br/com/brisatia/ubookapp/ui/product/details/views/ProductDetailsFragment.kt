/*
 * Loads a product's details through loadScreenData and spreads the result over four RecyclerViews.
 * onGetArguments takes the product passed in, and createAll binds the lists and the toolbar.
 * onLoadNewData runs load; on success it replaces product and chapters, then showProduct builds
 * one adapter per list. The chapters field feeds both the chapter adapter and chapterItems, which
 * filters it again when an adapter reports a search through listener. Download-state events for
 * this product refresh the details and chapter lists.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.core.os.BundleCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ProductDetailsDataTypeEnum
import br.com.brisatia.ubookapp.enums.ProductListItemType
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.listener.ProductDetailsAdapterListener
import br.com.brisatia.ubookapp.model.ProductDetailsDataItem
import br.com.brisatia.ubookapp.model.ProductListItem
import br.com.brisatia.ubookapp.ui.fragment.BackStackFragment
import br.com.brisatia.ubookapp.ui.fragment.loadScreenData
import br.com.brisatia.ubookapp.ui.product.details.adapters.ProductDetailsAdapter
import br.com.brisatia.ubookapp.ui.product.details.adapters.ProductDetailsChapterListAdapter
import br.com.brisatia.ubookapp.ui.product.details.adapters.ProductDetailsSeriesProductsListAdapter
import br.com.brisatia.ubookapp.ui.product.details.adapters.ProductDetailsTopAdapter
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil

import coil.load

import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.Response
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.ProductSystemService

import java.util.Locale

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The details of a product, loaded from the core (the product and its chapters, and a series'
 * products): the top block (ProductDetailsTopAdapter), the download switch, chapter search and
 * "more editions" rows (ProductDetailsAdapter), the chapters (ProductDetailsChapterListAdapter)
 * and, for a series, its products (ProductDetailsSeriesProductsListAdapter), each in its own list.
 */
class ProductDetailsFragment : BackStackFragment() {

    /**
     * Set from the arguments, then replaced by the loaded product. The screen name and the event
     * handler both read it.
     */
    private lateinit var product: Product
    private var refAction: ReferenceAction? = null
    private var refScreen: ReferenceScreen? = null
    /**
     * Replaced on each successful load, with an absent chapter list becoming empty.
     */
    private var chapters: ArrayList<ProductChapter> = ArrayList()

    private var rvTop: RecyclerView? = null
    private var rvDetails: RecyclerView? = null
    private var rvChapters: RecyclerView? = null
    private var rvSeriesProducts: RecyclerView? = null
    private var ivCover: ImageView? = null

    private var chapterListAdapter: ProductDetailsChapterListAdapter? = null

    /**
     * Built from this screen's analytics names at each read. It goes to the adapters together with
     * refActionForSubscription.
     */
    private val refScreenForSubscription: ReferenceScreen
        get() = ReferenceScreen(screenTypeForAnalytics, screenNameForAnalytics)

    private val refActionForSubscription = ReferenceAction("product-details", "pricing-page")

    override fun getFragmentLayout(): Int = R.layout.fragment_product_details

    override fun getScreenNameForAnalytics(): String = "Produto (${product.title})"

    override fun getScreenTypeForAnalytics(): String = "product"

    override fun registerForEventBus(): Boolean = true

    override fun onGetArguments(arguments: Bundle) {
        // A product argument is required, and newInstance always puts one.
        product = BundleCompat.getParcelable(arguments, ARG_PRODUCT, Product::class.java)!!
        refAction = BundleCompat.getParcelable(arguments, ARG_REF_ACTION, ReferenceAction::class.java)
        refScreen = BundleCompat.getParcelable(arguments, ARG_REF_SCREEN, ReferenceScreen::class.java)
    }

    override fun createAll(view: View) {
        super.createAll(view)
        rvTop = view.findViewById(R.id.rvTop)
        rvDetails = view.findViewById(R.id.rvDetails)
        rvChapters = view.findViewById(R.id.rvChapters)
        rvSeriesProducts = view.findViewById(R.id.rvSeriesProducts)
        // listOfNotNull skips any list missing from the layout.
        for (list in listOfNotNull(rvTop, rvDetails, rvChapters, rvSeriesProducts)) {
            list.layoutManager = LinearLayoutManager(view.context)
            // None of the lists dispatches nested scrolls to its parent.
            list.isNestedScrollingEnabled = false
        }
        ivCover = view.findViewById(R.id.ivCover)
        // The argument product's title shows until a successful load replaces it.
        setupToolbar(product.title)
        showToolbarBackButton(true)
    }

    override fun onLoadNewData() {
        // { it.response } picks the Response that loadScreenData checks, and the last block
        // receives the loaded data.
        loadScreenData({ load() }, { it.response }) {
            product = it.product
            chapters = it.chapters ?: ArrayList()
            showProduct(it.seriesProducts)
        }
    }

    private class DetailsData(val response: Response, val product: Product, val chapters: ArrayList<ProductChapter>?, val seriesProducts: ArrayList<Product>)

    /**
     * The product with its chapters and, for a series, its products; runs off the main thread.
     */
    private fun load(): DetailsData {
        val data = ProductSystemService.get(product.catalogId, false, CustomerHelper.getToken())
        val seriesProducts = if (data.response.success && data.product.isSerie) {
            // Only page 0, with up to SERIES_PAGE_SIZE products, is fetched, so a larger series
            // shows its first 100. A failed series request leaves the list empty.
            ProductSystemService.getListBySerieId(data.product.catalogId, 0, SERIES_PAGE_SIZE).takeIf { it.response.success }?.list
        } else null
        /**
         * Falls back to the product passed in when the response has none.
         */
        return DetailsData(data.response, data.product ?: product, data.chapters, seriesProducts ?: ArrayList())
    }

    private fun showProduct(seriesProducts: ArrayList<Product>) {
        val context = requireActivity()
        // Every adapter gets the default list id.
        val listId = AppUtil.DEFAULT_MY_PRODUCT_LIST_ID
        setupToolbar(product.title)
        // The cover comes from AppUtil.getProductUrl and is loaded with Coil.
        ivCover?.load(AppUtil.getProductUrl(product))

        // Row kinds are passed as enum ordinals, in this order.
        val topItems = arrayListOf(
            ProductDetailsDataItem(ProductDetailsDataTypeEnum.TOP.ordinal),
            ProductDetailsDataItem(ProductDetailsDataTypeEnum.SYNOPSIS.ordinal),
            ProductDetailsDataItem(ProductDetailsDataTypeEnum.EXCHANGE_PRODUCT.ordinal)
        )
        rvTop?.adapter = ProductDetailsTopAdapter(
            context, topItems, product, hasInBundleDigitalLicenses(), listId, refAction, refScreen,
            refActionForSubscription, refScreenForSubscription
        )

        val detailsItems = arrayListOf(
            ProductDetailsDataItem(ProductDetailsDataTypeEnum.DOWNLOAD.ordinal),
            ProductDetailsDataItem(ProductDetailsDataTypeEnum.FIND.ordinal),
            ProductDetailsDataItem(ProductDetailsDataTypeEnum.MORE_EDITIONS.ordinal)
        )
        // The chapter and series counts are passed as sizes, 0 when there are none.
        rvDetails?.adapter = ProductDetailsAdapter(
            context, detailsItems, product, listId, chapters.size, seriesProducts.size, refAction, refScreen, null,
            refActionForSubscription, refScreenForSubscription
        ).apply { setListener(listener) }

        // Kept in a field so that onSearch can swap its data. It starts with every chapter,
        // because the query is empty.
        chapterListAdapter = ProductDetailsChapterListAdapter(
            context, product, chapterItems(""), listId, refScreen, refScreenForSubscription
        ).apply { setListener(listener) }
        rvChapters?.adapter = chapterListAdapter

        // Each series product is wrapped as a PRODUCT list item.
        rvSeriesProducts?.adapter = ProductDetailsSeriesProductsListAdapter(
            context, product, seriesProducts.map { ProductListItem(ProductListItemType.PRODUCT, product = it) }, listId,
            refAction, refScreen
        ).apply { setListener(listener) }
    }

    /**
     * A series shows the next-product flag when the customer holds bundle licences to exchange.
     */
    private fun hasInBundleDigitalLicenses(): Boolean =
        EnvironmentUtil.hasBundleDigitalLicensesCheckOnProductDetails() &&
            ApplicationCore.shared().customer.bundleDigitalLicenses.isNotEmpty() &&
            CustomerSystemService.canExchangeProduct(product)

    /**
     * The chapter rows whose title holds the query (all of them for an empty one).
     */
    private fun chapterItems(query: String): List<ProductDetailsDataItem> {
        // For example, " Ter 3" becomes "ter 3", which matches "Chapter 3". Both sides are
        // lowercased with the default locale, and a null title counts as empty, so it only matches
        // an empty query.
        val words = query.trim().lowercase(Locale.getDefault())
        return chapters.filter { words.isEmpty() || (it.title ?: "").lowercase(Locale.getDefault()).contains(words) }
            .map { ProductDetailsDataItem(ProductDetailsDataTypeEnum.CHAPTER.ordinal, it) }
    }

    /**
     * Shared by the details, chapter and series adapters. Only onSearch acts; clicks are ignored
     * here.
     */
    private val listener = object : ProductDetailsAdapterListener {
        override fun onSearch(query: String) {
            chapterListAdapter?.apply {
                // Filters the full chapters list each time, so a shorter query widens the result
                // again.
                setListData(chapterItems(query))
                notifyDataSetChanged()
            }
        }

        override fun onClick(v: View, position: Int) {}

        override fun onLongClick(v: View, position: Int) {}
    }

    /**
     * A download of this product changed: its switch and chapter rows show the new state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogId(event: EventDownloadQueueItemStateChangedByCatalogId) {
        // The lateinit check keeps an early event from reading product before it is set. Only
        // events whose item id equals this catalogId count.
        if (!::product.isInitialized || event.queueItem.itemId != product.catalogId) return
        // Whole lists are redrawn, since the event does not say which row changed.
        rvDetails?.adapter?.notifyDataSetChanged()
        rvChapters?.adapter?.notifyDataSetChanged()
    }

    companion object {
        private const val ARG_PRODUCT = "product"
        private const val ARG_REF_ACTION = "refAction"
        private const val ARG_REF_SCREEN = "refScreen"
        private const val ARG_SCREEN_BEFORE_CLICK = "screenBeforeClickForAnalytics"
        private const val ARG_SCREEN_CATALOG = "screenCatalog"
        /**
         * The most series products fetched, from page 0 only.
         */
        private const val SERIES_PAGE_SIZE = 100

        fun newInstance(
            product: Product, refAction: ReferenceAction?, refScreen: ReferenceScreen?,
            screenBeforeClickForAnalytics: String?, screenCatalog: String?
        ): ProductDetailsFragment = ProductDetailsFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_PRODUCT, product)
                putParcelable(ARG_REF_ACTION, refAction)
                putParcelable(ARG_REF_SCREEN, refScreen)
                putString(ARG_SCREEN_BEFORE_CLICK, screenBeforeClickForAnalytics)
                putString(ARG_SCREEN_CATALOG, screenCatalog)
            }
        }
    }
}
