/*
 * A RecyclerView adapter that shows a mixed list of rows: category titles, series headers,
 * spacers, horizontal product carousels and product rows in a list or grid layout. getItemViewType
 * returns the item's enum ordinal, onCreateViewHolder turns that ordinal into a layout and holder
 * (for products, together with listStyle), and onBindViewHolder sends each holder to the matching
 * configure method. Product rows and carousel items both report clicks through the single listener
 * field, passing the product and the row's ProductListItem. Theme colors are read from
 * Application.instance.appData.currentTheme through Kite on every bind, so a theme change shows up
 * as rows are rebound.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ProductListItemType
import br.com.brisatia.ubookapp.model.ProductListItem
import br.com.brisatia.ubookapp.ui.viewholder.CategoryTitleViewHolder
import br.com.brisatia.ubookapp.ui.viewholder.EmptyViewHolder
import br.com.brisatia.ubookapp.ui.viewholder.SeriesTitleViewHolder
import br.com.brisatia.ubookapp.ui.viewholder.SpaceViewHolder
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import coil.load
import coil.transform.RoundedCornersTransformation

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.util.Logger

/**
 * listData may be null, in which case getItemCount reports zero rows and RecyclerView never asks
 * for a position, so the later non-null assertions on listData are reached only when it is
 * present. For product rows, listStyle must be exactly "list" or "grid"; any other value makes
 * them empty rows.
 */
class ProductListAdapter(private val context: Context, private val listData: ArrayList<ProductListItem>?, private var listStyle: String?, private var showMediaTypeIcon: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set by the caller after construction; while it is null, product and carousel clicks are
     * ignored.
     */
    var listener: ProductListListener? = null

    /**
     * viewType is the ordinal produced by getItemViewType. Product rows also depend on listStyle:
     * for example, a PRODUCT item with listStyle "grid" inflates list_item_product_grid, and both
     * styles share ProductViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when {
            viewType == ProductListItemType.SERIES_TITLE.ordinal -> SeriesTitleViewHolder(inflater.inflate(R.layout.list_item_series_title, parent, false))
            viewType == ProductListItemType.CAROUSEL.ordinal -> {
                val itemView = inflater.inflate(R.layout.list_item_product_carousel, parent, false)
                ProductCarouselViewHolder(itemView)
            }
            viewType == ProductListItemType.CATEGORY_TITLE.ordinal -> CategoryTitleViewHolder(inflater.inflate(R.layout.list_item_category_title, parent, false))
            viewType == ProductListItemType.SPACE.ordinal -> SpaceViewHolder(inflater.inflate(R.layout.list_item_space, parent, false))
            viewType == ProductListItemType.PRODUCT.ordinal && listStyle == "list" -> {
                ProductViewHolder(inflater.inflate(R.layout.list_item_product_list, parent, false))
            }
            viewType == ProductListItemType.PRODUCT.ordinal && listStyle == "grid" -> {
                ProductViewHolder(inflater.inflate(R.layout.list_item_product_grid, parent, false))
            }
            else -> {
                Logger.e("[ProductListAdapter : onCreateViewHolder] Unknown type: $viewType")
                EmptyViewHolder(inflater.inflate(R.layout.empty_view_holder, parent, false))
            }
        }
    }

    /**
     * No branch matches an EmptyViewHolder, so it is left unbound. The PRODUCT branch checks the
     * holder type because a product item may have been given an EmptyViewHolder when listStyle was
     * not recognised.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = holder.itemViewType
        when {
            viewType == ProductListItemType.CAROUSEL.ordinal -> {
                configureProductCarouselView(listData!![position], holder as ProductCarouselViewHolder)
            }
            viewType == ProductListItemType.CATEGORY_TITLE.ordinal -> configureCategoryTitleView(holder, position)
            viewType == ProductListItemType.SERIES_TITLE.ordinal -> configureSeriesTitleView(holder, position)
            viewType == ProductListItemType.SPACE.ordinal -> configureSpaceView(holder, position)
            viewType == ProductListItemType.PRODUCT.ordinal && holder is ProductViewHolder -> {
                configureProductView(holder, position)
                val item = listData?.get(position)
                val product = item?.product
                val catalogType = product?.catalogType
                // The cover size is set on every bind because a recycled holder may still carry
                // the size from the other catalog type. The width is 100dp in both cases, and only
                // the height changes: 100dp for podcasts and 150dp otherwise. Reassigning
                // layoutParams triggers a new layout.
                val params: ViewGroup.LayoutParams = holder.imProductCover!!.layoutParams
                // Podcast covers are square, other covers use a portrait ratio
                if(catalogType == "podcast"){
                    params.width = context.resources.getDimensionPixelSize(R.dimen.dp_100)
                    params.height = context.resources.getDimensionPixelSize(R.dimen.dp_100)
                    holder.imProductCover!!.layoutParams = params
                } else{
                    params.width = context.resources.getDimensionPixelSize(R.dimen.dp_100)
                    params.height = context.resources.getDimensionPixelSize(R.dimen.dp_150)
                    holder.imProductCover!!.layoutParams = params
                }
            }
        }
    }

    /**
     * Does nothing when showMediaTypeIcon is false. Otherwise a "listen" media type hides the read
     * badge, and every other media type shows it.
     */
    private fun checkProductType(holder: ProductViewHolder, product: Product) {
        if(showMediaTypeIcon){
            if(ProductHelper.getProductMediaType(product) == "listen"){
                showButtonToListen(holder)
            } else{
                showButtonToRead(holder)
            }
        }
    }

    /**
     * The duration label is hidden for "read" products and for any product whose duration is 0.
     * For example, a listen product with duration 0 is hidden, while one with duration 300 is
     * shown.
     */
    private fun manageDurationView(holder: ProductViewHolder, product: Product) {
        if(ProductHelper.getProductMediaType(product) == "read" || product.duration == 0){
            holder.tvDuration?.visibility = View.GONE
        } else {
            holder.tvDuration?.visibility = View.VISIBLE
        }
    }

    /**
     * Tints the icon with the sticker icon color using SRC_IN and fills its background with the
     * sticker background color. The button's background must be a GradientDrawable (a shape
     * drawable), or the cast throws.
     */
    private fun showButtonToRead(holder: ProductViewHolder) {
        if (holder.btToRead != null) {
            holder.btToRead.visibility = View.VISIBLE
            holder.btToRead.setColorFilter(Kite.color.get(Application.instance.appData.currentTheme.stickerIconColor), PorterDuff.Mode.SRC_IN)
            holder.btToRead.background.apply {
                (this as GradientDrawable).setColor(Kite.color.get(Application.instance.appData.currentTheme.stickerBackgroundColor))
            }
        }
    }

    /**
     * Only hides the badge; it is not themed here.
     */
    private fun showButtonToListen(holder: ProductViewHolder) {
        if (holder.btToRead != null) {
            holder.btToRead.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return listData?.size ?: 0
    }

    /**
     * onCreateViewHolder compares against the same ordinals, so both sides agree as long as they
     * use the same ProductListItemType enum.
     */
    override fun getItemViewType(position: Int): Int {
        return listData!![position].type.ordinal
    }

    /**
     * A new ProductCarouselAdapter is built on every bind, with the "default" style and this
     * adapter's showMediaTypeIcon flag. Only item clicks are passed on, and they carry the
     * carousel row's own ProductListItem, not an item for the clicked product.
     */
    private fun configureProductCarouselView(item: ProductListItem, holder: ProductCarouselViewHolder) {
        if (holder.tvTitle != null) {
            holder.tvTitle.text = item.productListData.title
        }
        if (holder.tvTitle != null) {
            holder.tvTitle.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.textColor))
        }
        val adapter = ProductCarouselAdapter(context, item.productListData.list, "default", showMediaTypeIcon)
        if (holder.rvCarousel != null) {
            holder.rvCarousel.adapter = adapter
        }
        // The callback reads the outer listener when the click happens, so a listener set or
        // replaced after binding is still used.
        adapter.listener = object : ProductCarouselAdapter.ProductCarouselListener {
            override fun onAddToMyProductListClick(view: View?, product: Product, listId: Long) {}
            override fun onItemClick(view: View?, product: Product) {
                if (listener != null) {
                    listener!!.onProductItemClick(product, item)
                }
            }

            override fun onCancelClick(view: View?, product: Product, listId: Long) {}
            override fun onDeleteClick(view: View?, product: Product) {}
            override fun onDownloadClick(view: View?, product: Product, listId: Long) {}
        }
    }

    /**
     * Applies a text size from an integer resource and a left padding of dp_16 converted to whole
     * pixels; the title is set only when it is non-null.
     */
    private fun configureCategoryTitleView(holder: RecyclerView.ViewHolder, position: Int) {
        val categoryTitleViewHolder = holder as CategoryTitleViewHolder
        val item = listData!![position]
        val title = item.title
        if (title != null) {
            categoryTitleViewHolder.setTitle(title)
        }
        categoryTitleViewHolder.setTextSize(Kite.integer.get(R.integer.product_list_title_text_size))
        categoryTitleViewHolder.setPaddingLeft(Kite.dimension.get(R.dimen.dp_16).toInt())
    }

    /**
     * A series header takes its title and synopsis from the item's product, and each is set only
     * when both the product and that field are non-null.
     */
    private fun configureSeriesTitleView(holder: RecyclerView.ViewHolder, position: Int) {
        val seriesTitleViewHolder = holder as SeriesTitleViewHolder
        val item = listData!![position]
        val product = item.product
        if (product != null) {
            val title = product.title
            if (title != null) {
                seriesTitleViewHolder.setTitle(title)
            }
        }
        if (product != null) {
            val synopsis = product.synopsis
            if (synopsis != null) {
                seriesTitleViewHolder.setSynopsis(synopsis)
            }
        }
    }

    /**
     * item.space is passed to UIUtil.convertDpToPixel, and the result is truncated with toInt
     * before it is used as the spacer size.
     */
    private fun configureSpaceView(holder: RecyclerView.ViewHolder, position: Int) {
        val spaceViewHolder = holder as SpaceViewHolder
        val item = listData!![position]
        spaceViewHolder.setSpace(UIUtil.convertDpToPixel(context, item.space).toInt())
    }

    /**
     * When the product is null, no click listener is attached, but the cover, title, synopsis and
     * lock views are still bound using null values. Podcasts get their own placeholder and error
     * drawable and a four-line synopsis limit; every other product uses the generic placeholder.
     * Both get the same rounded-corner radius.
     */
    private fun configureProductView(holder: ProductViewHolder, position: Int) {
        val item = listData!![position]
        val product = item.product
        if (product != null) {
            checkProductType(holder, product)
            manageDurationView(holder, product)
            holder.itemView.setOnClickListener {
                if (listener != null) {
                    listener!!.onProductItemClick(product, item)
                }
            }
        }
        val productImageUrl: String?
        if (holder.imProductCover != null) {
            if (ProductHelper.isPodcastType(product)) {
                productImageUrl = if (product != null) AppUtil.getProductUrl(product) else null
                holder.imProductCover.load(productImageUrl) {
                    placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_podcast_placeholder, R.color.grey_800))
                    error(UIUtil.drawableColorChange(R.drawable.ic_product_podcast_placeholder, R.color.grey_800))
                    transformations(RoundedCornersTransformation(context.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner).toFloat()))
                }
                holder.tvSynopsis?.maxLines = 4
            } else {
                productImageUrl = if (product != null) AppUtil.getProductUrl(product) else null
                holder.imProductCover.load(productImageUrl) {
                    placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                    error(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                    transformations(RoundedCornersTransformation(context.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner).toFloat()))
                }
            }
        }
        if (holder.tvProductTitle != null) {
            holder.tvProductTitle.text = product?.title
        }
        if (holder.tvProductTitle != null) {
            holder.tvProductTitle.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.textColor))
        }
        if (holder.clPremiumOnly != null) {
            if(CustomerSystemService.showProductLocked(product)){
                holder.clPremiumOnly.visibility = View.VISIBLE
            } else{
                // INVISIBLE rather than GONE keeps the lock badge's space, so the row layout does
                // not shift between locked and unlocked products.
                holder.clPremiumOnly.visibility = View.INVISIBLE
            }
        }
        var time: String? = null
        if (product != null) {
            // duration is multiplied by 1000 before formatting; for example, 5400 becomes
            // 5,400,000, which is passed to the hour-minute formatter.
            val milliseconds = product.duration * 1000
            time = AppUtil.toClockTimestampInSecondsFormatHourMinute(milliseconds)
        }
        if (holder.tvDuration != null) {
            val finalTime = if (time != null) String.format(time) else null
            holder.tvDuration.text = finalTime
        }
        // FROM_HTML_MODE_COMPACT exists only from API 24 (N), so older devices use the
        // single-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (holder.tvSynopsis != null) {
                holder.tvSynopsis.text = Html.fromHtml(
                        product?.synopsis, Html.FROM_HTML_MODE_COMPACT)
            }
        } else {
            if (holder.tvSynopsis != null) {
                holder.tvSynopsis.text = Html.fromHtml(product?.synopsis)
            }
        }
        // The expiry notice is shown only for products with notifyExpiration set, and it shows the
        // day count from Utils.getNumberOfDays for expireDate. In every other case, including a
        // null product, it is hidden.
        if (product != null && product.notifyExpiration) {
            if (holder.tvProductAvailability != null) {
                holder.tvProductAvailability.text = Kite.string.get(R.string.product_availability, Utils.getNumberOfDays(product.expireDate))
            }
            if (holder.tvProductAvailability != null) {
                holder.tvProductAvailability.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.textColor))
            }
            if (holder.tvProductAvailability != null) {
                holder.tvProductAvailability.visibility = View.VISIBLE
            }
        } else {
            if (holder.tvProductAvailability != null) {
                holder.tvProductAvailability.visibility = View.GONE
            }
        }
    }

    /**
     * Receives the product and the row's ProductListItem; for clicks inside a carousel, that item
     * is the carousel row.
     */
    interface ProductListListener {
        fun onProductItemClick(product: Product, item: ProductListItem)
    }

    /**
     * An inner class so it can use the adapter's context. A horizontal GridLayoutManager with a
     * span count of 1 lays the products out as one scrolling row. Setting changeDuration to 0
     * turns off the cross-fade on item changes, and setHasFixedSize is enabled.
     */
    inner class ProductCarouselViewHolder : RecyclerView.ViewHolder {
        val rvCarousel: RecyclerView?
        val tvTitle: TextView?

        constructor(parent: View) : super(parent) {
            rvCarousel = parent.findViewById(R.id.rvProducts)
            tvTitle = parent.findViewById(R.id.tvTitle)
            rvCarousel?.setLayoutManager(GridLayoutManager(context, 1, LinearLayoutManager.HORIZONTAL, false))
            rvCarousel?.setItemAnimator(DefaultItemAnimator())
            if (rvCarousel?.itemAnimator != null) rvCarousel.itemAnimator!!.changeDuration = 0
            rvCarousel?.setHasFixedSize(true)
        }
    }

    /**
     * All views are looked up once, when the holder is created. Any of them may be null when the
     * inflated list or grid layout lacks that id, which is why the binding code checks each field
     * before using it.
     */
    inner class ProductViewHolder : RecyclerView.ViewHolder {
        val imProductCover: ImageView?
        val tvProductTitle: TextView?
        val tvSynopsis: TextView?
        val tvDuration: TextView?
        val tvProductAvailability: TextView?
        val btToRead: ImageButton?
        val clPremiumOnly: View?

        constructor(parent: View) : super(parent) {
            imProductCover = parent.findViewById(R.id.image)
            tvProductTitle = parent.findViewById(R.id.tvProductTitle)
            tvSynopsis = parent.findViewById(R.id.tvSynopsis)
            tvDuration = parent.findViewById(R.id.tvDuration)
            tvProductAvailability = parent.findViewById(R.id.tvProductAvailability)
            btToRead = parent.findViewById(R.id.btToRead)
            clPremiumOnly = parent.findViewById(R.id.clPremiumOnly)
        }
    }
}
