/*
 * Reuses FeaturedDataAdapter for kids screens by overriding its factory hooks. Product carousels
 * get KidsProductCarouselAdapter, banners get KidsBannerPagerAdapter, and carousel rows use the
 * kids layout with a grid-based view holder.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.model.FeaturedDataItem
import br.com.brisatia.ubookapp.ui.recyclerview.EqualSpacingItemDecoration

import com.brisatia.domain.FeaturedDataBanner
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceScreen

class KidsFeaturedDataAdapter(context: Context, listData: ArrayList<FeaturedDataItem>?, refScreen: ReferenceScreen?, refScreenForSubscription: ReferenceScreen?)
    : FeaturedDataAdapter(context, listData, false, refScreen, refScreenForSubscription) {

    override fun createProductCarouselAdapter(
        context: Context,
        productList: ArrayList<Product>,
        productListAppTemplate: String,
        showMediaTypeIcon: Boolean
    ): ProductCarouselAdapter {
        // The template and media-type icon arguments are ignored by the kids carousel.
        return KidsProductCarouselAdapter(context, productList)
    }

    override fun createBannerPagerAdapter(
        context: Context,
        featuredDataBannerList: ArrayList<FeaturedDataBanner>
    ): BannerPagerAdapter {
        return KidsBannerPagerAdapter(featuredDataBannerList)
    }

    override fun createProductCarouselViewHolder(productCarouselView: View): RecyclerView.ViewHolder {
        return KidsProductCarouselViewHolder(productCarouselView)
    }

    override fun getLayoutForCarousel(): Int {
        return R.layout.kids_list_item_featured_product_carousel
    }

    /**
     * Lays out the row's rvCarousel as a vertical grid of 4 columns on tablets and 2 on phones,
     * with equal spacing between cells. Being an inner class, it uses the context held by the
     * outer adapter.
     */
    inner class KidsProductCarouselViewHolder(itemView: View) : ProductCarouselViewHolder(itemView) {
        init {
            val itemCols = if (Application.instance.appData.isTablet) 4 else 2
            rvCarousel.layoutManager = GridLayoutManager(context, itemCols, GridLayoutManager.VERTICAL, false)
            rvCarousel.itemAnimator = DefaultItemAnimator()
            rvCarousel.addItemDecoration(EqualSpacingItemDecoration(16, 2))
            // This tells RecyclerView that item changes do not alter its own size, so it can skip
            // re-measuring itself on updates.
            rvCarousel.setHasFixedSize(true)
        }
    }
}
