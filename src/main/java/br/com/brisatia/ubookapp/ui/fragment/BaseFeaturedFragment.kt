/*
 * Loads a featured page off the main thread when onLoadNewData runs, then builds the adapter and
 * answers taps on banners and products. getFeaturedData turns the screen name into a page layout
 * id through the remote config and asks the featured service for that page. Subclasses may
 * override that loading, the adapter factory, the header and the two tap actions. The list view
 * and the load state are reset when the view is destroyed, so each new view loads the page again.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.FeaturedDataAdapter
import br.com.brisatia.ubookapp.model.FeaturedDataItem
import br.com.brisatia.ubookapp.model.FeaturedDataResponseItem
import br.com.brisatia.ubookapp.ui.activity.FeaturedForIdActivity
import br.com.brisatia.ubookapp.utils.AppLinkUtil
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.FirebaseRemoteConfigUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils

import com.brisatia.domain.FeaturedDataBanner
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.FeaturedDataBannerTypeEnum
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.systemservice.FeaturedSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A featured page: its sections (banners, product carousels) loaded from the core when the screen
 * shows, listed by [FeaturedDataAdapter]. The page is the one the remote config names for
 * [screenName] ("featured_data_<marketplace>_<screen>" holds its page layout id); subclasses may
 * load another one through [getFeaturedData].
 */
open class BaseFeaturedFragment : BackStackFragment() {

    /**
     * The tab this page is (a FeaturedDataScreenNameEnum value). Set as a property or, in the
     * tab pages' factories, through [setFeaturedTab]: the setter is renamed on the JVM so that
     * both forms compile.
     */
    @set:JvmName("setFeaturedTabValue")
    var featuredTab: String = ""

    fun setFeaturedTab(featuredTab: String) {
        this.featuredTab = featuredTab
    }

    /**
     * The screen whose page is shown: the "screenName" argument, or else the tab.
     */
    open val screenName: String
        get() = arguments?.getString("screenName") ?: featuredTab

    open val isShowMediaTypeIcon: Boolean
        get() = false

    open val productAccessSource: String
        get() = "Featured"

    open fun hasAds(): Boolean = true

    /**
     * Holds the RecyclerView only while a view exists; set in createAll and cleared in
     * onDestroyView.
     */
    var list: RecyclerView? = null

    override fun getFragmentLayout(): Int = R.layout.fragment_featured

    override fun getScreenNameForAnalytics(): String? = screenName

    override fun getScreenTypeForAnalytics(): String? = "featured"

    override fun createAll(view: View) {
        super.createAll(view)
        list = view.findViewById<RecyclerView>(R.id.list)?.apply {
            layoutManager = LinearLayoutManager(context)
        }
    }

    override fun onDestroyView() {
        list = null
        // A new view loads its page again
        remoteDataLoadState = LoadStateEnum.NOT_LOADED
        super.onDestroyView()
    }

    override fun onLoadNewData() {
        showLoadingView()
        launch {
            // Only getFeaturedData runs on the IO dispatcher; everything after it touches views.
            val data = withContext(Dispatchers.IO) { getFeaturedData() }
            // The view may have been destroyed while the page loaded; without this check the code
            // would reach a missing list, and requireContext could throw.
            if (view == null) return@launch
            if (!data.response.success) {
                showErrorView(ResponseUtils.getResponseMessage(data.response))
                return@launch
            }
            // A missing header behaviour is passed as an empty string; a null title leaves the
            // toolbar as it is.
            setToolbarLayout(data.headerBehavior ?: "", data.title)
            // A null section list becomes an empty page; each section is wrapped in a
            // FeaturedDataItem, in the same order.
            val items = ArrayList((data.list ?: ArrayList()).map { FeaturedDataItem(it) })
            // A new adapter is made on each load. Its listener sends banner taps by banner type
            // and product taps to the overridable actions below.
            list?.adapter = createFeaturedFragmentAdapter(requireContext(), items, isShowMediaTypeIcon).apply {
                listener = object : FeaturedDataAdapter.FeaturedDataAdapterListener {
                    override fun onBannerClick(banner: FeaturedDataBanner, refAction: ReferenceAction?) {
                        // A no_action banner does nothing
                        when (banner.type) {
                            FeaturedDataBannerTypeEnum.BOOK -> doBannerTypeBookAction(banner.product, refAction)
                            FeaturedDataBannerTypeEnum.LAYOUT -> startActivity(FeaturedForIdActivity.newIntent(requireContext(), banner.pageLayoutId))
                            FeaturedDataBannerTypeEnum.POPUP_URL -> AppLinkUtil.openPopupURL(context, banner.url, refAction, ReferenceScreen(screenTypeForAnalytics, screenNameForAnalytics))
                            FeaturedDataBannerTypeEnum.INTERNAL_URL -> AppLinkUtil.openInternalURL(context, banner.url)
                            FeaturedDataBannerTypeEnum.EXTERNAL_URL -> AppLinkUtil.openExternalURL(context, banner.url)
                        }
                    }

                    override fun onProductClick(view: View, product: Product, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
                        doProductItemClickAction(view, product, refAction, refScreen)
                    }
                }
            }
            showContentView()
        }
    }

    /**
     * The page of [screenName]: its page layout id from the remote config, then its sections from
     * the core. Runs off the main thread.
     */
    open fun getFeaturedData(): FeaturedDataResponseItem {
        // The remote config value is trimmed and parsed, so " 42 " gives page 42. A value that is
        // not a number gives 0, which is still requested.
        val pageLayoutId = FirebaseRemoteConfigUtil.getCurrentRemoteConfigForScreen(screenName).trim().toLongOrNull() ?: 0L
        // The layout's file version is looked up by the id as text, "42" in that case, and sent
        // with the request.
        val remoteConfigFileVersion = FirebaseRemoteConfigUtil.getCurrentRemoteConfigForLayout(pageLayoutId.toString())
        val serviceResponse = FeaturedSystemService.getDataById(pageLayoutId, remoteConfigFileVersion)
        return FeaturedDataResponseItem(
            serviceResponse.response,
            serviceResponse.list,
            serviceResponse.title,
            serviceResponse.headerBehavior
        )
    }

    open fun createFeaturedFragmentAdapter(context: Context, listData: ArrayList<FeaturedDataItem>?, showMediaTypeIcon: Boolean): FeaturedDataAdapter {
        // The same reference screen, built from this fragment's analytics type and name, is passed
        // for both of the adapter's screen parameters.
        val refScreen = ReferenceScreen(screenTypeForAnalytics, screenNameForAnalytics)
        return FeaturedDataAdapter(context, listData, showMediaTypeIcon, refScreen, refScreen)
    }

    /**
     * The page's header: its title on the toolbar, where the layout has one.
     */
    open fun setToolbarLayout(headerBehavior: String, title: String?) {
        // headerBehavior is not read here; only a non-null title changes the toolbar.
        if (title != null) setupToolbar(title)
    }

    /**
     * A banner of a product was tapped: the product's details open (the kids pages play it).
     */
    open fun doBannerTypeBookAction(product: Product?, refAction: ReferenceAction?) {
        // The reference screen is built from this fragment, not taken from the adapter, and the
        // screen name is also passed as the screen before the click.
        AppUtil.processProductAction(context, product, refAction, ReferenceScreen(screenTypeForAnalytics, screenNameForAnalytics), screenNameForAnalytics, null)
    }

    /**
     * A product of a carousel was tapped: the product's details open.
     */
    open fun doProductItemClickAction(view: View, product: Product, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        // Unlike banner taps, the reference screen comes from the adapter and the context from the
        // tapped view.
        AppUtil.processProductAction(view.context, product, refAction, refScreen, screenNameForAnalytics, null)
    }
}
