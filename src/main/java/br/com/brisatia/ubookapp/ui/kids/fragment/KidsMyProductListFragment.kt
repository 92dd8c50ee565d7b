/*
 * Kids version of MyProductListFragment that shows one content type's saved products in a grid. It
 * supplies its own adapter, item layout, grid layout manager and colours, keeps its remote sync
 * state in a kids-specific property of the app data, and uses the fixed list id -2. The base class
 * drives loading and refreshing through these overrides. Tapping an item opens the product with
 * AppUtil.openProduct, passing a listener that builds a KidsPlayerActivity intent, so playback
 * goes through the kids player.
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.KidsMyProductListAdapter
import br.com.brisatia.ubookapp.adapter.MyProductListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.listener.OpenProductListener
import br.com.brisatia.ubookapp.ui.activity.KidsPlayerActivity
import br.com.brisatia.ubookapp.ui.fragment.MyProductListFragment
import br.com.brisatia.ubookapp.ui.recyclerview.EqualSpacingItemDecoration
import br.com.brisatia.ubookapp.utils.AppUtil

import com.brisatia.domain.MyProduct
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.util.Logger

class KidsMyProductListFragment : MyProductListFragment(), KidsDialogFragment.KidsDialogListener {

    companion object {
        /**
         * The tab screen passes "audiobook" or "ebook", stored under the "contentType" key.
         */
        fun newInstance(contentType: String): KidsMyProductListFragment {
            val args = Bundle()
            args.putString("contentType", contentType)

            val fragment = KidsMyProductListFragment()
            fragment.arguments = args

            return fragment
        }
    }

    override fun getScreenNameForAnalytics(): String {
        // Wraps tabName in parentheses, so a tab name x gives "Kids (x)".
        return "Kids (" + tabName + ")"
    }

    /**
     * Closing the kids dialog triggers nothing on this screen, whatever the success flag or
     * source.
     */
    override fun onCloseKidsDialogFragment(success: Boolean, source: Int) {

    }

    /**
     * Each read builds a new GridLayoutManager with getColumns() columns, or returns null when the
     * fragment has no context.
     */
    override val layoutManager: RecyclerView.LayoutManager? get() {
        context?.let { context ->
            return GridLayoutManager(context, getColumns())
        }

        return null
    }

    /**
     * Reads and writes a kids-specific property, so this list's load state is kept apart from the
     * one used by other lists.
     */
    override val syncRemoteDataLoadState: LoadStateEnum get() {
        return Application.instance.appData.kidsMyProductListRemoteDataLoadState
    }

    override fun setSyncRemoteDataLoadState(loadState: LoadStateEnum) {
        Application.instance.appData.kidsMyProductListRemoteDataLoadState = loadState
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        swipeRefreshLayout?.let { swipeRefreshLayout ->
            swipeRefreshLayout.setOnRefreshListener(this)
            swipeRefreshLayout.setColorSchemeResources(
                R.color.kidsThemePrimary,
                R.color.kidsThemeSecondary
            )
        }
    }

    override fun createAdapter() {
        // The adapter is built with the -2 list id and the kids item layout.
        adapter = KidsMyProductListAdapter(
            requireContext(),
            listData,
            layoutForAdapter,
            myProductListId
        )
        adapter?.let { it.setListener(this) }
        // RecyclerView allows setHasStableIds only before an adapter has observers, so this must
        // run before createList attaches the adapter.
        adapter?.setHasStableIds(true)
    }

    override fun createList(view: View) {
        list = view.findViewById<RecyclerView>(R.id.rvMyProductList)

        // Reads the layoutManager getter once; when it returns null, the list gets no layout
        // manager.
        list?.let { it.setLayoutManager(layoutManager) }
        list?.let { it.itemAnimator = DefaultItemAnimator() }
        list?.let { it.addItemDecoration(EqualSpacingItemDecoration(16, 2)) }
        list?.let { it.adapter = adapter }
    }

    override fun onRefresh() {
        Logger.d("[KidsMyProductListFragment : onRefresh]")
        refresh()
    }

    override fun hideExtraLoadingControls() {
        super.hideExtraLoadingControls()
        swipeRefreshLayout?.isRefreshing = false
    }

    override val layoutForAdapter: Int get() = R.layout.kids_list_item_my_product

    override fun onItemClick(view: View, myProduct: MyProduct) {
        // Whether the product opens in preview mode is decided from the product alone.
        val needUsePreview: Boolean = CustomerHelper.needUsePreview(myProduct.product)

        // requireContext throws IllegalStateException if the fragment is not attached.
        requireContext().let { context ->
            AppUtil.openProduct(
                context,
                myProduct.product,
                -1,
                needUsePreview,
                myProductListId,
                true,
                "FeaturedKids",
                ReferenceAction("my-list", "minha lista"),
                ReferenceScreen(screenTypeForAnalytics, screenNameForAnalytics),
                null,
                ReferenceAction(
                    "my-list",
                    "pricing-page"
                ),
                ReferenceScreen(screenTypeForAnalytics, screenNameForAnalytics),
                object: OpenProductListener {
                    // Ignores the product and listId it is given and uses the tapped
                    // myProduct.product with list id -2L. The forced context!! throws if the
                    // caller passes null.
                    override fun getPlayerIntent(context: Context?, product: Product?, chapterIndex: Int, listId: Long): Intent {
                        return KidsPlayerActivity.newIntent(
                            context!!,
                            myProduct.product,
                            chapterIndex,
                            -2L
                        )
                    }
                }
            )
        }
    }

    /**
     * Returning false leaves long presses unhandled.
     */
    override fun onItemLongClick(view: View, position: Int): Boolean = false

    override fun getLoadingViewProgressBarColor(): Int = R.color.white

    override fun getFragmentLayout(): Int = R.layout.kids_fragment_my_product_list

    override fun getScreenTypeForAnalytics(): String = "kids-list"

    override val searchTerms: String get() = ""

    /**
     * The same -2L value is given to the adapter, to openProduct and to the kids player intent.
     */
    override val myProductListId: Long get() = -2L

    override val myProductAccessSource: String get() = "FavoriteKids"
    override fun getToolbarBackgroundColor(): Int {
        return R.color.kidsBackground
    }

    override fun getToolbarTextColor(): Int {
        return R.color.white
    }

    override fun getViewBackgroundColor(): Int {
        return R.color.kidsBackground
    }
}
