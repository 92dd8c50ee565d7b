/*
 * Sets up the shared featured-products screen for kids mode. Overrides of BaseFeaturedFragment
 * supply the kids layout, colors, no ads, hidden media-type icons and the analytics labels "kids"
 * and "Kids (screenName)". On view creation it sets the start-on-kids-mode flag and switches the
 * list to a vertical linear layout. Taps on banners and on product items both go to
 * AppUtil.openProduct with the source "FeaturedKids" and a kids-home/pricing-page call-to-action
 * reference. Item taps also send the product to MyProductSystemService in a background coroutine.
 * Subclasses choose a tab by setting featuredTab and overriding screenName.
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.FeaturedDataAdapter
import br.com.brisatia.ubookapp.adapter.KidsFeaturedDataAdapter
import br.com.brisatia.ubookapp.listener.OpenProductListener
import br.com.brisatia.ubookapp.model.FeaturedDataItem
import br.com.brisatia.ubookapp.ui.fragment.BaseFeaturedFragment
import br.com.brisatia.ubookapp.utils.AppUtil

import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.MyProductSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Fragment com destaques de produtos Kids
 */
open class KidsFeaturedFragment : BaseFeaturedFragment() {
    override fun getFragmentLayout(): Int = R.layout.kids_fragment_featured
    override fun getViewBackgroundColor(): Int = R.color.kidsBackground
    override fun getLoadingViewProgressBarColor(): Int = R.color.white
    override fun getToolbarBackgroundColor(): Int = R.color.kidsBackground
    override fun getToolbarTextColor(): Int = R.color.white
    override fun hasAds(): Boolean = false
    override val productAccessSource: String
        get() = "FeaturedKids"

    override fun getScreenTypeForAnalytics(): String = "kids"

    /**
     * screenName is interpolated here, so the audiobooks tab subclass reports "Kids
     * (kids-audiobooks)".
     */
    override fun getScreenNameForAnalytics(): String = "Kids (${screenName})"

    override val isShowMediaTypeIcon: Boolean
        get() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs each time the view is created, not just once, so the flag is set to true again
        // on every recreation.
        SharedDataHelper.setStartOnKidsMode(true)
        // Assigned after super.onViewCreated, so it replaces any layout manager the base class may
        // have set on list.
        list?.layoutManager = LinearLayoutManager(activity)
        // An empty title leaves the toolbar with no text on these tab pages.
        setupToolbar("")
    }

    /**
     * The showMediaTypeIcon argument is not used. Both ReferenceScreen arguments are built from
     * the same analytics type and name.
     */
    override fun createFeaturedFragmentAdapter(context: Context, listData: ArrayList<FeaturedDataItem>?, showMediaTypeIcon: Boolean): FeaturedDataAdapter {
        return KidsFeaturedDataAdapter(context, listData,
                ReferenceScreen(screenTypeForAnalytics, screenNameForAnalytics),
                ReferenceScreen(screenTypeForAnalytics, screenNameForAnalytics))
    }

    /**
     * When product is null, nothing happens. Otherwise the call matches doProductItemClickAction,
     * except that the screen reference is this fragment's own rather than one supplied by the
     * caller.
     */
    override fun doBannerTypeBookAction(product: Product?, refAction: ReferenceAction?) {
        if (product != null) {
            AppUtil.openProduct(requireContext(), product,
                    -1,
                    CustomerHelper.needUsePreview(product),
                    -2L, true,
                    "FeaturedKids", refAction,
                    ReferenceScreen(screenTypeForAnalytics, screenNameForAnalytics),
                    referenceSearch = null,
                    referenceActionCta =  ReferenceAction("kids-home", "pricing-page"),
                    referenceScreenCta = ReferenceScreen(screenTypeForAnalytics, screenNameForAnalytics),
                    listen = object : OpenProductListener {}
            )
        }
    }

    override fun doProductItemClickAction(view: View, product: Product, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        // The add call runs on Dispatchers.IO without being awaited. The product opens at once,
        // and the result or any failure of add is not observed here.
        launch(Dispatchers.IO) {
            MyProductSystemService.add(product.getCatalogId(), -2L, CustomerHelper.getToken())
        }

        // Unlike the banner path, this passes the caller's refScreen through. The call-to-action
        // screen is still this fragment's own.
        AppUtil.openProduct(requireContext(), product,
                -1,
                CustomerHelper.needUsePreview(product),
                -2L, true,
                "FeaturedKids", refAction, refScreen,
                referenceSearch = null,
                referenceActionCta = ReferenceAction("kids-home", "pricing-page"),
                referenceScreenCta = ReferenceScreen(screenTypeForAnalytics, screenNameForAnalytics),
                listen = object : OpenProductListener {}
        )
    }

    companion object {
        /**
         * The screenName is stored in the fragment arguments under the key "screenName".
         */
        fun newInstance(screenName: String): KidsFeaturedFragment {
            val f = KidsFeaturedFragment()
            val b = Bundle()
            b.putString("screenName", screenName)
            f.arguments = b
            return f
        }
    }
}
