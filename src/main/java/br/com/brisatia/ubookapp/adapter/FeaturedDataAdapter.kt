package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.FeaturedDataItem
import br.com.brisatia.ubookapp.utils.UIUtil

import com.brisatia.domain.FeaturedData
import com.brisatia.domain.FeaturedDataBanner
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.FeaturedDataTypeEnum

/**
 * The sections of a featured page, one row each: banners (every banner type) in a pager of
 * [BannerPagerAdapter], products in a horizontal carousel of [ProductCarouselAdapter] under the
 * section's title, and any other type (videos, show-more, licence bundles) as its title only.
 */
open class FeaturedDataAdapter(
    protected val context: Context,
    protected val listData: ArrayList<FeaturedDataItem>?,
    protected val showMediaTypeIcon: Boolean,
    protected val refScreen: ReferenceScreen?,
    protected val refScreenForSubscription: ReferenceScreen?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: FeaturedDataAdapterListener? = null

    interface FeaturedDataAdapterListener {
        fun onBannerClick(banner: FeaturedDataBanner, refAction: ReferenceAction?)
        fun onProductClick(view: View, product: Product, refAction: ReferenceAction?, refScreen: ReferenceScreen?)
    }

    open fun createProductCarouselAdapter(
        context: Context,
        productList: ArrayList<Product>,
        productListAppTemplate: String,
        showMediaTypeIcon: Boolean
    ): ProductCarouselAdapter = ProductCarouselAdapter(context, productList, productListAppTemplate, showMediaTypeIcon)

    open fun createBannerPagerAdapter(context: Context, featuredDataBannerList: ArrayList<FeaturedDataBanner>): BannerPagerAdapter =
        BannerPagerAdapter(featuredDataBannerList)

    open fun createProductCarouselViewHolder(productCarouselView: View): RecyclerView.ViewHolder =
        ProductCarouselViewHolder(productCarouselView)

    open fun getLayoutForCarousel(): Int = R.layout.list_item_featured_product_carousel

    override fun getItemCount(): Int = listData?.size ?: 0

    override fun getItemViewType(position: Int): Int = when (listData!![position].featuredData.type) {
        FeaturedDataTypeEnum.PRODUCT -> TYPE_CAROUSEL
        FeaturedDataTypeEnum.BANNER, FeaturedDataTypeEnum.BANNER_LARGE,
        FeaturedDataTypeEnum.BANNER_SMALL_MODEL_1, FeaturedDataTypeEnum.BANNER_SMALL_MODEL_2 -> TYPE_BANNER
        else -> TYPE_TITLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_CAROUSEL -> createProductCarouselViewHolder(inflater.inflate(getLayoutForCarousel(), parent, false))
            TYPE_BANNER -> BannerViewHolder(inflater.inflate(R.layout.list_item_featured_banner, parent, false))
            else -> TitleViewHolder(inflater.inflate(R.layout.list_item_featured_title, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val featuredData = listData!![position].featuredData
        when (holder) {
            is ProductCarouselViewHolder -> holder.bind(featuredData)
            is BannerViewHolder -> holder.bind(featuredData)
            is TitleViewHolder -> holder.tvTitle?.text = featuredData.title
        }
    }

    open inner class ProductCarouselViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)
        val rvCarousel: RecyclerView = itemView.findViewById(R.id.rvCarousel)

        init {
            rvCarousel.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }

        fun bind(featuredData: FeaturedData) {
            tvTitle?.text = featuredData.title
            val refAction = ReferenceAction("featured-carousel", featuredData.title ?: "")
            val adapter = createProductCarouselAdapter(context, featuredData.products ?: ArrayList(), featuredData.appTemplate ?: "", showMediaTypeIcon)
            adapter.listener = object : ProductCarouselAdapter.ProductCarouselListener {
                override fun onItemClick(view: View?, product: Product) {
                    listener?.onProductClick(view ?: itemView, product, refAction, refScreen)
                }

                override fun onDownloadClick(view: View?, product: Product, listId: Long) {}

                override fun onDeleteClick(view: View?, product: Product) {}

                override fun onCancelClick(view: View?, product: Product, listId: Long) {}

                override fun onAddToMyProductListClick(view: View?, product: Product, listId: Long) {}
            }
            rvCarousel.adapter = adapter
        }
    }

    inner class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val viewPager: ViewPager = itemView.findViewById(R.id.viewPager)

        fun bind(featuredData: FeaturedData) {
            // The pager is as high as one banner shown at the screen's width
            val cols = context.resources.getInteger(R.integer.banner_cols)
            if (featuredData.width > 0) {
                viewPager.layoutParams.height = UIUtil.getScreenWidth() * featuredData.height / featuredData.width / cols
            }
            val refAction = ReferenceAction("featured-banner", featuredData.title ?: "")
            val adapter = createBannerPagerAdapter(context, featuredData.banners ?: ArrayList())
            adapter.listener = object : BannerPagerAdapter.BannerPagerAdapterListener {
                override fun onBannerPagerItemClick(banner: FeaturedDataBanner?) {
                    if (banner != null) listener?.onBannerClick(banner, refAction)
                }
            }
            viewPager.adapter = adapter
        }
    }

    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)
    }

    companion object {
        const val TYPE_CAROUSEL = 1
        const val TYPE_BANNER = 2
        const val TYPE_TITLE = 3
    }
}
