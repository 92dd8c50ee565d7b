/*
 * Builds the explore screen: a vertical list whose rows are a search entry, an optional product
 * carousel and, when categories exist, a spacer, a title and a category block. The base fragment's
 * hooks run in order: onGetArguments reads the back-button flag, createAll wires the RecyclerView,
 * adapter and click listener, and onViewCreated sets up the toolbar and resets the load state.
 * onLoadNewData fetches categories and products on the IO dispatcher. It then appends rows to the
 * list shared with the adapter and refreshes it on the main thread.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.CategoryAdapter
import br.com.brisatia.ubookapp.enums.CategoryListItemType
import br.com.brisatia.ubookapp.model.CategoryListItem
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Category
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.systemservice.CategorySystemService
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExploreFragment : BackStackFragment() {
    private var adapter: CategoryAdapter? = null

    /**
     * The same list instance is handed to the adapter, so rows appended here show only after
     * notifyDataSetChanged.
     */
    private var listData: ArrayList<CategoryListItem>? = null

    private var rvCategory: RecyclerView? = null

    private var showBackButton = false

    private var itemTitleCategories = ""


    companion object {
        fun newInstance(): ExploreFragment {
            return ExploreFragment()
        }

        /**
         * The key must match the one read in onGetArguments; the no-argument factory leaves
         * showBackButton at its default false.
         */
        fun newInstance(showBackButton: Boolean): ExploreFragment {
            val args = Bundle()
            args.putBoolean("showBackButton", showBackButton)
            val fragment = ExploreFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_explore
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        // getBoolean yields false when the key is absent.
        showBackButton = arguments.getBoolean("showBackButton")
    }

    override fun createAll(view: View) {
        super.createAll(view)
        this.listData = ArrayList()
        this.rvCategory = view.findViewById(R.id.rvCategory)
        rvCategory?.let { it.layoutManager = LinearLayoutManager(context) }
        // listData is non-null here because it is assigned just above in this method.
        adapter = CategoryAdapter(requireContext(), listData!!)
        rvCategory?.let { it.adapter = adapter }
        adapter?.let {
            it.setListener(object : CategoryAdapter.CategoryAdapterListener {
                override fun onCategoryItemClick(category: Category, refAction: ReferenceAction?) {
                    AppEvents.onCategoryView(category.name)

                    val fragment: Fragment = CategoryFragment.newInstance(category)
                    // Requires the host context to be a BaseActivity; any other host makes this
                    // cast throw.
                    UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
                }

                override fun onProductItemClick(product: Product, refAction: ReferenceAction?) {
                    // The "explore" reference screen and the analytics name travel with the
                    // product action.
                    AppUtil.processProductAction(context, product, refAction, ReferenceScreen("explore", screenNameForAnalytics), null, null)
                }
            })
        }

        // Resolved once here so onLoadNewData can build the title row without a context lookup.
        itemTitleCategories = Kite.string.get(R.string.list_item_title_categories)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.setupToolbar(R.string.title_explore)
        showCompanyLogoOnToolbar()
        showToolbarBackButton(showBackButton)
        setHasOptionsMenu(true)
        showLoadingView()
        prepareToLoadData()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.search -> {
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onHomeButtonPressed(): Boolean {
        onBackPressed()
        return true
    }

    protected override fun onLoadNewData() {
        showLoadingView()

        AppEvents.onExploreView()

        // Both requests run one after the other off the main thread; list and view changes wait
        // for the switch back to Main.
        launch(Dispatchers.IO) {
            val categoryListResponse = CategorySystemService.getList()
            val productListResponse = ProductSystemService.getListByFilterCriteria("bySubscriberAudience", 0L, 0L, 0, 20)
            withContext(Dispatchers.Main) {
                // Only the category response decides success; a failed or empty product response
                // just drops the carousel. For example, categories succeed with 5 items and
                // products return 0: rows become SEARCH, SPACE, TITLE, CATEGORIES. If categories
                // succeed but their list is empty and products return 20: rows become SEARCH,
                // CAROUSEL.
                if (categoryListResponse != null && categoryListResponse.response.success) {
                    listData?.add(CategoryListItem(CategoryListItemType.SEARCH))
                    if (productListResponse?.list != null && productListResponse.list.size > 0) {
                        listData?.add(CategoryListItem(CategoryListItemType.CAROUSEL, productListResponse, ReferenceAction("popular-suggestions", "explorar")))
                    }
                    if (categoryListResponse.list != null && categoryListResponse.list.size > 0) {
                        listData?.add(CategoryListItem(CategoryListItemType.SPACE, 20))
                        listData?.add(CategoryListItem(CategoryListItemType.TITLE, itemTitleCategories, 0))
                        listData?.add(CategoryListItem(CategoryListItemType.CATEGORIES, categoryListResponse.list))
                    }
                    adapter?.notifyDataSetChanged()
                    showMainView()
                } else {
                    showErrorView()
                }
            }
        }
    }

    /**
     * Always true, so the base class treats this screen as needing fresh data every time.
     */
    override fun needLoadNewData(): Boolean {
        return true
    }

    override fun getScreenNameForAnalytics(): String = "Explorar"

    override fun getScreenTypeForAnalytics(): String {
        return "explore"
    }

    /**
     * While a load is running, the state is left as LOADING, which avoids marking it stale
     * mid-request; otherwise it is reset to NOT_LOADED and the keyboard is hidden.
     */
    override fun prepareToLoadData() {
        if (remoteDataLoadState != LoadStateEnum.LOADING) {
            remoteDataLoadState = LoadStateEnum.NOT_LOADED
            Logger.d("[ExploreFragment : prepareToLoadData] Executed new product listing")

            UIUtil.hideKeyboard(activity)
        } else {
            Logger.d("[ExploreFragment : prepareToLoadData] Can't executed new product listing")
        }
    }

    override fun onBtErrorClick() {
        super.onBtErrorClick()
        // Both retry buttons rerun the base validation after the base handling, which can trigger
        // onLoadNewData again.
        validateLoadData()
    }

    override fun onBtNetworkErrorClick() {
        super.onBtNetworkErrorClick()
        validateLoadData()
    }
}
