/*
 * Shows up to one page of products as a list or a grid. The list holds the products of a series, a
 * category or a carousel. Arguments from newInstance are read back in onGetArguments, createAll
 * sets up the RecyclerView and toolbar, and the BaseFragment load gate calls onLoadNewData. That
 * method fetches through loadProducts and builds header, product and bottom-space rows. A tap
 * passes the product and its reference data to AppUtil.processProductAction.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.core.os.BundleCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.ProductListAdapter
import br.com.brisatia.ubookapp.enums.ProductListItemType
import br.com.brisatia.ubookapp.enums.ProductListStyleEnum
import br.com.brisatia.ubookapp.enums.ProductListTypeEnum
import br.com.brisatia.ubookapp.model.ProductListItem
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil

import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.domain.Response
import com.brisatia.systemservice.ProductSystemService

/**
 * A list of products: the editions of a series (under the series' title and synopsis), the
 * products of a category or those of a featured carousel. A tap opens the product's details.
 */
open class ProductListFragment : BackStackFragment() {

    /**
     * The series of a SERIE list; it also gives the series-title row and a fallback toolbar title.
     */
    private var product: Product? = null
    /**
     * The defaults hold only until onGetArguments overwrites them from the bundle.
     */
    private var productListType = ProductListTypeEnum.CATEGORY
    private var productListStyle = ProductListStyleEnum.LIST
    /**
     * A category or carousel id; for a SERIE list it is used only when product is null.
     */
    private var id: Long = 0
    private var title: String? = null
    private var refAction: ReferenceAction? = null
    private var refScreen: ReferenceScreen? = null
    private var refSearch: ReferenceSearch? = null
    /**
     * When present, it is passed on taps in place of refAction.
     */
    private var refActionMore: ReferenceAction? = null

    /**
     * Null when the layout has no list view; the adapter is then never set.
     */
    var list: RecyclerView? = null

    override fun getFragmentLayout(): Int = R.layout.fragment_product_list

    /**
     * Example: with no title, no product and id 42, this gives "Lista de produtos (42)". A
     * non-null empty title is used as it is.
     */
    override fun getScreenNameForAnalytics(): String = "Lista de produtos (${title ?: product?.title ?: id})"

    override fun getScreenTypeForAnalytics(): String = "product-list"

    override fun onGetArguments(arguments: Bundle) {
        product = BundleCompat.getParcelable(arguments, ARG_PRODUCT, Product::class.java)
        // The type was stored by its enum name, and valueOf throws on a name it does not know. An
        // absent key gives CATEGORY.
        productListType = ProductListTypeEnum.valueOf(arguments.getString(ARG_TYPE, ProductListTypeEnum.CATEGORY.name))
        productListStyle = ProductListStyleEnum.fromValue(arguments.getString(ARG_STYLE, ""))
        // A missing id reads as 0.
        id = arguments.getLong(ARG_ID)
        title = arguments.getString(ARG_TITLE)
        refAction = BundleCompat.getParcelable(arguments, ARG_REF_ACTION, ReferenceAction::class.java)
        refScreen = BundleCompat.getParcelable(arguments, ARG_REF_SCREEN, ReferenceScreen::class.java)
        refSearch = BundleCompat.getParcelable(arguments, ARG_REF_SEARCH, ReferenceSearch::class.java)
        refActionMore = BundleCompat.getParcelable(arguments, ARG_REF_ACTION_MORE, ReferenceAction::class.java)
    }

    override fun createAll(view: View) {
        super.createAll(view)
        list = view.findViewById<RecyclerView>(R.id.list)?.apply {
            // GRID uses three columns; every other style lays rows out one per line.
            layoutManager = if (productListStyle == ProductListStyleEnum.GRID) GridLayoutManager(context, GRID_COLUMNS) else LinearLayoutManager(context)
        }
        // An empty title counts as missing here, so the series' title is used instead; with
        // neither, the title is blank.
        setupToolbar(title?.takeIf { it.isNotEmpty() } ?: product?.title ?: "")
        showToolbarBackButton(true)
    }

    override fun onLoadNewData() {
        // loadProducts supplies the response and product pair, the second lambda picks out its
        // Response, and the last builds the rows from the products.
        loadScreenData({ loadProducts() }, { it.first }) { (_, products) ->
            val items = ArrayList<ProductListItem>()
            // Only the first matching case adds a header: a SERIE list with its product gets the
            // series row even when a title was given.
            when {
                productListType == ProductListTypeEnum.SERIE && product != null ->
                    items.add(ProductListItem(ProductListItemType.SERIES_TITLE, product = product))
                !title.isNullOrEmpty() -> items.add(ProductListItem(ProductListItemType.CATEGORY_TITLE, title = title))
            }
            products.forEach { items.add(ProductListItem(ProductListItemType.PRODUCT, product = it)) }
            // Example: a category titled "Ficção" with 3 products gives 5 rows: one title, three
            // products and one bottom space.
            items.add(ProductListItem(ProductListItemType.SPACE, space = BOTTOM_SPACE_DP))
            list?.adapter = ProductListAdapter(requireContext(), items, productListStyle.toString(), EnvironmentUtil.showMediaTypeicon()).apply {
                listener = object : ProductListAdapter.ProductListListener {
                    override fun onProductItemClick(product: Product, item: ProductListItem) {
                        // product is the tapped item's own product, which shadows the series field
                        // of this fragment.
                        AppUtil.processProductAction(context, product, refActionMore ?: refAction, refScreen, screenNameForAnalytics, null)
                    }
                }
            }
        }
    }

    /**
     * The list's products from the core; runs off the main thread.
     */
    private fun loadProducts(): Pair<Response, ArrayList<Product>> = when (productListType) {
        // A SERIE list asks by the series' catalogId and falls back to id when no product was
        // passed.
        ProductListTypeEnum.SERIE -> ProductSystemService.getListBySerieId(product?.catalogId ?: id, 0, PAGE_SIZE).let { it.response to it.list }
        // Every type except SERIE and CAROUSEL, including CATEGORY, loads by category.
        ProductListTypeEnum.CAROUSEL -> ProductSystemService.getListByCarrouselId(id, 0, PAGE_SIZE).let { it.response to it.list }
        else -> ProductSystemService.getListByCategory(id, 0, 0, PAGE_SIZE).let { it.response to it.list }
    }

    companion object {
        private const val ARG_PRODUCT = "product"
        private const val ARG_TYPE = "productListType"
        private const val ARG_STYLE = "productListStyle"
        private const val ARG_ID = "id"
        private const val ARG_TITLE = "title"
        private const val ARG_REF_ACTION = "refAction"
        private const val ARG_REF_SCREEN = "refScreen"
        private const val ARG_REF_SEARCH = "refSearch"
        private const val ARG_REF_ACTION_MORE = "refActionMore"
        /**
         * Every request starts at index 0 with this size, so at most the first 100 products are
         * listed.
         */
        private const val PAGE_SIZE = 100
        private const val GRID_COLUMNS = 3
        /**
         * Height of the empty row appended after the products.
         */
        private const val BOTTOM_SPACE_DP = 16f

        /**
         * product: the series of a SERIE list; id: the category or carousel of the others;
         * refActionMore: the reference of the "more" action that opened the list, when there was one.
         */
        fun newInstance(
            product: Product?,
            productListType: ProductListTypeEnum,
            productListStyle: ProductListStyleEnum,
            refAction: ReferenceAction?,
            refScreen: ReferenceScreen?,
            refSearch: ReferenceSearch?,
            refActionMore: ReferenceAction? = null,
            id: Long = 0,
            title: String? = null
        ): ProductListFragment = ProductListFragment().apply {
            // Each key is read back in onGetArguments. The type is stored by its enum name so that
            // valueOf can restore it.
            arguments = Bundle().apply {
                putParcelable(ARG_PRODUCT, product)
                putString(ARG_TYPE, productListType.name)
                putString(ARG_STYLE, productListStyle.toString())
                putLong(ARG_ID, id)
                putString(ARG_TITLE, title)
                putParcelable(ARG_REF_ACTION, refAction)
                putParcelable(ARG_REF_SCREEN, refScreen)
                putParcelable(ARG_REF_SEARCH, refSearch)
                putParcelable(ARG_REF_ACTION_MORE, refActionMore)
            }
        }
    }
}
