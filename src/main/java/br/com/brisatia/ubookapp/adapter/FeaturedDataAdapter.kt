/*
 * Maps each section's FeaturedDataTypeEnum to one of the TYPE_ constants, inflates a holder for
 * that constant, and binds it from the section's FeaturedData. Every nested pager or carousel gets
 * a fresh adapter on each bind. Its clicks reach the outer listener with a ReferenceAction built
 * from a fixed tag and the section title, or an empty string when there is no title. The open
 * factory methods let subclasses swap the product carousel's adapter, holder and layout, and the
 * banner pager's adapter. Large-banner pagers start auto-scrolling when bound and stop when their
 * row is recycled.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.FeaturedDataItem
import br.com.brisatia.ubookapp.ui.viewpager.AutoScrollViewPager
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import coil.Coil
import coil.request.ImageRequest

import com.brisatia.domain.FeaturedData
import com.brisatia.domain.FeaturedDataBanner
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.FeaturedDataTypeEnum

/**
 * The sections of a featured page, one row each: banners in a pager of [BannerPagerAdapter], large
 * banners in an [AutoScrollViewPager] of [BannerLargePagerAdapter], the small banner models in a
 * horizontal [BannerGridCarouselAdapter], products in a horizontal carousel of
 * [ProductCarouselAdapter] under the section's title, the products of a digital-licence bundle in a
 * pager of [ExchangeProductCarouselAdapter] (the exchange button opens the licence exchange), videos
 * as their pictures (a tap opens the video's page), and show-more as its title with a button that
 * lists the section's products.
 */
open class FeaturedDataAdapter(
    protected val context: Context,
    protected val listData: ArrayList<FeaturedDataItem>?,
    protected val showMediaTypeIcon: Boolean,
    protected val refScreen: ReferenceScreen?,
    protected val refScreenForSubscription: ReferenceScreen?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read at click time, so a listener set after binding still receives clicks. While it is null,
     * clicks are dropped.
     */
    var listener: FeaturedDataAdapterListener? = null

    interface FeaturedDataAdapterListener {
        fun onBannerClick(banner: FeaturedDataBanner, refAction: ReferenceAction?)
        fun onProductClick(view: View, product: Product, refAction: ReferenceAction?, refScreen: ReferenceScreen?)
    }

    /**
     * The default factory for product carousel adapters. An override changes every PRODUCT row.
     */
    open fun createProductCarouselAdapter(
        context: Context,
        productList: ArrayList<Product>,
        productListAppTemplate: String,
        showMediaTypeIcon: Boolean
    ): ProductCarouselAdapter = ProductCarouselAdapter(context, productList, productListAppTemplate, showMediaTypeIcon)

    /**
     * The default ignores context and builds a plain BannerPagerAdapter over the list.
     */
    open fun createBannerPagerAdapter(context: Context, featuredDataBannerList: ArrayList<FeaturedDataBanner>): BannerPagerAdapter =
        BannerPagerAdapter(featuredDataBannerList)

    /**
     * Used for TYPE_CAROUSEL rows with the layout from getLayoutForCarousel. A holder that is not
     * a ProductCarouselViewHolder matches no branch of onBindViewHolder and is left unbound.
     */
    open fun createProductCarouselViewHolder(productCarouselView: View): RecyclerView.ViewHolder =
        ProductCarouselViewHolder(productCarouselView)

    /**
     * Used only for product carousels. Banner-grid rows inflate the default carousel layout
     * directly.
     */
    open fun getLayoutForCarousel(): Int = R.layout.list_item_featured_product_carousel

    /**
     * listData is a val, so a list that is null at construction yields zero rows for good.
     * RecyclerView then asks for no positions, which means the !! in getItemViewType and
     * onBindViewHolder is reached only when the list exists.
     */
    override fun getItemCount(): Int = listData?.size ?: 0

    /**
     * Both small-banner models share one row type. Any type not listed here renders as a title
     * row.
     */
    override fun getItemViewType(position: Int): Int = when (listData!![position].featuredData.type) {
        FeaturedDataTypeEnum.PRODUCT -> TYPE_CAROUSEL
        FeaturedDataTypeEnum.BANNER -> TYPE_BANNER
        FeaturedDataTypeEnum.BANNER_LARGE -> TYPE_BANNER_LARGE
        FeaturedDataTypeEnum.BANNER_SMALL_MODEL_1, FeaturedDataTypeEnum.BANNER_SMALL_MODEL_2 -> TYPE_BANNER_GRID
        FeaturedDataTypeEnum.BUNDLE_DIGITAL_LICENSES_DISPLAY -> TYPE_EXCHANGE
        FeaturedDataTypeEnum.VIDEO -> TYPE_VIDEO
        FeaturedDataTypeEnum.SHOW_MORE -> TYPE_SHOW_MORE
        else -> TYPE_TITLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any other view type falls back to a title holder, matching the else branch of
        // getItemViewType.
        return when (viewType) {
            TYPE_CAROUSEL -> createProductCarouselViewHolder(inflater.inflate(getLayoutForCarousel(), parent, false))
            TYPE_BANNER -> BannerViewHolder(inflater.inflate(R.layout.list_item_featured_banner, parent, false))
            TYPE_BANNER_LARGE -> BannerLargeViewHolder(inflater.inflate(R.layout.list_item_featured_banner_large, parent, false))
            // Reuses the product carousel layout, so that layout must contain an rvCarousel view;
            // tvTitle may be absent.
            TYPE_BANNER_GRID -> BannerGridViewHolder(inflater.inflate(R.layout.list_item_featured_product_carousel, parent, false))
            TYPE_EXCHANGE -> ExchangeProductViewHolder(inflater.inflate(R.layout.list_item_featured_exchange_carousel, parent, false))
            TYPE_VIDEO -> VideoViewHolder(inflater.inflate(R.layout.list_item_featured_video, parent, false))
            TYPE_SHOW_MORE -> ShowMoreViewHolder(inflater.inflate(R.layout.list_item_featured_show_more, parent, false))
            else -> TitleViewHolder(inflater.inflate(R.layout.list_item_featured_title, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val featuredData = listData!![position].featuredData
        // Dispatch is by holder class, not by view type, so a subclass of
        // ProductCarouselViewHolder still takes the first branch.
        when (holder) {
            is ProductCarouselViewHolder -> holder.bind(featuredData)
            is BannerViewHolder -> holder.bind(featuredData)
            is BannerLargeViewHolder -> holder.bind(featuredData)
            is BannerGridViewHolder -> holder.bind(featuredData)
            is ExchangeProductViewHolder -> holder.bind(featuredData)
            is VideoViewHolder -> holder.bind(featuredData)
            is ShowMoreViewHolder -> holder.bind(featuredData)
            is TitleViewHolder -> holder.tvTitle?.text = featuredData.title
        }
    }

    /**
     * Open so that createProductCarouselViewHolder can return a subclass that still binds through
     * this bind.
     */
    open inner class ProductCarouselViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)
        val rvCarousel: RecyclerView = itemView.findViewById(R.id.rvCarousel)

        init {
            // Set once per holder, since the layout manager survives rebinds while the adapter is
            // replaced each time.
            rvCarousel.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }

        fun bind(featuredData: FeaturedData) {
            tvTitle?.text = featuredData.title
            val refAction = ReferenceAction("featured-carousel", featuredData.title ?: "")
            // A missing product list shows an empty carousel, and a missing template is passed as
            // an empty string.
            val adapter = createProductCarouselAdapter(context, featuredData.products ?: ArrayList(), featuredData.appTemplate ?: "", showMediaTypeIcon)
            adapter.listener = object : ProductCarouselAdapter.ProductCarouselListener {
                override fun onItemClick(view: View?, product: Product) {
                    // Falls back to the row's own view when the inner adapter reports no view,
                    // because onProductClick takes a non-null View.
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
            // A section without a positive width keeps the layout's own height, which also keeps
            // bannerHeight from dividing by zero.
            if (featuredData.width > 0) {
                // For example, a 1080-pixel screen, a 1200 by 400 banner and banner_cols 1 give
                // 1080 * 400 / 1200 / 1 = 360, or 180 with 2 columns. Multiplying first keeps
                // integer division from truncating 400 / 1200 to 0.
                viewPager.layoutParams.height = bannerHeight(featuredData, cols)
            }
            val refAction = ReferenceAction("featured-banner", featuredData.title ?: "")
            val adapter = createBannerPagerAdapter(context, featuredData.banners ?: ArrayList())
            adapter.listener = object : BannerPagerAdapter.BannerPagerAdapterListener {
                override fun onBannerPagerItemClick(banner: FeaturedDataBanner?) {
                    // A page that reports no banner is ignored.
                    if (banner != null) listener?.onBannerClick(banner, refAction)
                }
            }
            viewPager.adapter = adapter
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Pairs with startAutoScroll in BannerLargeViewHolder.bind, so a pager handed back for
        // reuse stops cycling until it is bound again.
        if (holder is BannerLargeViewHolder) holder.viewPager.stopAutoScroll()
    }

    /** A pager's height: one banner of the section's size shown across the screen's width. */
    private fun bannerHeight(featuredData: FeaturedData, cols: Int) =
        UIUtil.getScreenWidth() * featuredData.height / featuredData.width / cols

    inner class BannerLargeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val viewPager: AutoScrollViewPager = itemView.findViewById(R.id.viewPager)

        fun bind(featuredData: FeaturedData) {
            // Uses the same height rule, zero-width guard and banner_cols resource as
            // BannerViewHolder.
            if (featuredData.width > 0) viewPager.layoutParams.height = bannerHeight(featuredData, context.resources.getInteger(R.integer.banner_cols))
            val refAction = ReferenceAction("featured-banner-large", featuredData.title ?: "")
            // This adapter is fixed rather than taken from createBannerPagerAdapter, so overrides
            // of that factory do not reach large banners.
            viewPager.adapter = BannerLargePagerAdapter(featuredData.banners ?: ArrayList()).apply {
                listener = object : BannerLargePagerAdapter.BannerPagerAdapterListener {
                    override fun onBannerPagerItemClick(banner: FeaturedDataBanner) {
                        // The qualified this reaches the outer adapter's listener, since the inner
                        // adapter has a listener property of its own.
                        this@FeaturedDataAdapter.listener?.onBannerClick(banner, refAction)
                    }
                }
            }
            viewPager.startAutoScroll()
        }
    }

    inner class BannerGridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)
        private val rvCarousel: RecyclerView = itemView.findViewById(R.id.rvCarousel)

        init {
            rvCarousel.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }

        fun bind(featuredData: FeaturedData) {
            tvTitle?.text = featuredData.title
            // Hidden when the title is null or empty. The other rows leave their title view
            // visible.
            tvTitle?.visibility = if (featuredData.title.isNullOrEmpty()) View.GONE else View.VISIBLE
            val refAction = ReferenceAction("featured-banner-grid", featuredData.title ?: "")
            // The section's type is passed on here, and it is the only value that distinguishes
            // BANNER_SMALL_MODEL_1 from BANNER_SMALL_MODEL_2.
            rvCarousel.adapter = BannerGridCarouselAdapter(context, featuredData.banners ?: ArrayList(), featuredData.type).apply {
                listener = object : BannerGridCarouselAdapter.BannerGridCarouselListener {
                    override fun onItemClick(view: View, banner: FeaturedDataBanner) {
                        this@FeaturedDataAdapter.listener?.onBannerClick(banner, refAction)
                    }
                }
            }
        }
    }

    inner class ExchangeProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)
        val viewPager: ViewPager = itemView.findViewById(R.id.viewPager)

        fun bind(featuredData: FeaturedData) {
            tvTitle?.text = featuredData.title
            val refAction = ReferenceAction("featured-bundle-digital-licenses", featuredData.title ?: "")
            // These products sit in a ViewPager rather than a RecyclerView. A product tap goes to
            // the outer listener, while an exchange tap does not.
            viewPager.adapter = ExchangeProductCarouselAdapter(context, featuredData.products ?: ArrayList()).apply {
                listener = object : ExchangeProductCarouselAdapter.ExchangeProductCarouselListener {
                    override fun onItemClick(exchangeProductView: View, product: Product) {
                        this@FeaturedDataAdapter.listener?.onProductClick(exchangeProductView, product, refAction, refScreen)
                    }

                    override fun onItemExchangeClick(exchangeProductView: View, product: Product) {
                        // Exchange taps are handled here with the adapter's context, so the outer
                        // listener never sees them.
                        AppUtil.processDigitalLicenseExchangeAction(context, product)
                    }
                }
            }
        }
    }

    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)
        private val videoList: LinearLayout = itemView.findViewById(R.id.videoList)

        fun bind(featuredData: FeaturedData) {
            tvTitle?.text = featuredData.title
            // Cleared before refilling, because a recycled row still holds the previous section's
            // video views.
            videoList.removeAllViews()
            val inflater = LayoutInflater.from(context)
            for (video in featuredData.videos ?: ArrayList()) {
                val item = inflater.inflate(R.layout.list_item_featured_video_item, videoList, false)
                item.findViewById<TextView>(R.id.tvTitle).text = video.title
                item.findViewById<ImageView>(R.id.image).let { image ->
                    image.contentDescription = video.title
                    // Each picture is enqueued on the shared image loader and lands in its own
                    // view when loaded.
                    Coil.imageLoader(context).enqueue(ImageRequest.Builder(context).data(video.image).target(image).build())
                }
                // Opens the video's url in a web view screen titled with the video's title,
                // without going through the listener.
                item.setOnClickListener { AppUtil.goToWebViewActivity(context, video.title, video.url) }
                videoList.addView(item)
            }
        }
    }

    inner class ShowMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)
        private val btShowMore: View = itemView.findViewById(R.id.btShowMore)

        fun bind(featuredData: FeaturedData) {
            tvTitle?.text = featuredData.title
            val refAction = ReferenceAction("featured-show-more", featuredData.title ?: "")
            // The click listener is replaced on every bind, so it always uses the currently bound
            // section's id and title.
            btShowMore.setOnClickListener {
                AppUtil.goToProductListFragmentFromCarousel(context, featuredData.id, refAction, refScreen, null, refAction)
            }
        }
    }

    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Nullable because the title layout need not contain tvTitle. Without it, the row shows no
         * title.
         */
        val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)
    }

    companion object {
        /**
         * The values themselves carry no meaning but must stay distinct, because getItemViewType
         * and onCreateViewHolder compare them by value.
         */
        const val TYPE_CAROUSEL = 1
        const val TYPE_BANNER = 2
        const val TYPE_TITLE = 3
        const val TYPE_BANNER_LARGE = 4
        const val TYPE_BANNER_GRID = 5
        const val TYPE_EXCHANGE = 6
        const val TYPE_VIDEO = 7
        const val TYPE_SHOW_MORE = 8
    }
}
