/*
 * Lays out featured banners in RecyclerView cells sized so that a set number of columns fill the
 * screen width. onCreateViewHolder inflates the layout from getLayoutForItem, then
 * onBindViewHolder works out each cell's width from the screen width minus spacing, divided by a
 * column count, and its height from the banner's own width-to-height ratio, before handing the
 * image to Coil. Phones and tablets read separate spacing resources, and two grid types replace
 * the column count. Clicks go to the optional listener, and subclasses can swap the theme, layout
 * and image loading through the open members.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.utils.OnSingleClickListener
import br.com.brisatia.ubookapp.utils.UIUtil
import coil.Coil
import coil.request.ImageRequest
import com.cioccarellia.kite.Kite
import com.brisatia.domain.FeaturedDataBanner
import kotlin.math.ceil

open class BannerGridCarouselAdapter(
    protected val context: Context,
    protected val bannerList: ArrayList<FeaturedDataBanner>,
    private val bannerGridType: String
) : RecyclerView.Adapter<BannerGridCarouselAdapter.ViewHolder>() {
    protected open val currentTheme: BaseTheme = Application.instance.appData.currentTheme
    open var listener: BannerGridCarouselListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            getLayoutForItem(), parent, false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val banner = bannerList[position]
        val width: Int
        val height: Int
        val proportion: Float
        // A var because the grid type may replace the count read from resources.
        var col: Int
        val spacingProportion: Int
        val spacingValue: Float
        // Size the banner to fill its column while keeping the image aspect ratio
        if (Application.instance.appData.isTablet) {
            spacingProportion = Kite.integer.get(R.integer.banner_grid_carousel_spacing_proportion_tablet)
            spacingValue = Kite.dimension.get(R.dimen.banner_grid_carousel_spacing_value_tablet)
            col = Kite.integer.get(R.integer.banner_cols)

            // Any other grid type keeps the banner_cols resource value.
            when (bannerGridType) {
                "banner_small_model_1" -> col = 4
                "banner_small_model_2" -> col = 5
            }

            proportion = banner.width.toFloat() / banner.height
            // E.g. screenWidth 1080, spacingValue 8, spacingProportion 3 and col 2 give (1080 -
            // 24) / 2 = 528; a 600x300 banner has proportion 2.0, so height is ceil(528 / 2) =
            // 264.
            width = ((UIUtil.screenWidth - (spacingValue * spacingProportion)) / col).toInt()
            height = ceil(width / proportion).toInt()
            // If the layout has no container view, its size is left as the layout defines it.
            val params: ViewGroup.LayoutParams? = holder.container?.layoutParams
            params?.width = width
            params?.height = height
        } else {
            spacingProportion = Kite.integer.get(R.integer.banner_grid_carousel_spacing_proportion)
            spacingValue = Kite.dimension.get(R.dimen.banner_grid_carousel_spacing_value)
            col = Kite.integer.get(R.integer.banner_cols)

            when (bannerGridType) {
                "banner_small_model_1" -> col = 2
                "banner_small_model_2" -> col = 3
            }

            proportion = banner.width.toFloat() / banner.height
            width = ((UIUtil.screenWidth - (spacingValue * spacingProportion)) / col).toInt()
            height = ceil(width / proportion).toInt()
            val params: ViewGroup.LayoutParams? = holder.container?.layoutParams
            params?.width = width
            params?.height = height
        }
        configureImageView(banner, holder)
        // The banner is named by its text (the pagers name theirs by the product's title)
        holder.itemView.contentDescription = banner.descriptionText
        // Set only when a listener exists at bind time, and it replaces the holder's own click
        // listener from its init block.
        if (listener != null) {
            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    listener?.onItemClick(
                        holder.itemView,
                        bannerList[holder.absoluteAdapterPosition] as FeaturedDataBanner
                    )
                }
            })
        }
    }

    /**
     * The banner must be non-null whenever the layout has an ivBanner view.
     */
    protected open fun configureImageView(banner: FeaturedDataBanner?, holder: ViewHolder) {
        val image = holder.ivBanner
        image?.let { image ->
            val pictureUrl = banner!!.image
            // The same grey-tinted placeholder is shown while loading and when the load fails.
            Coil.imageLoader(image.context).enqueue(
                ImageRequest.Builder(image.context)
                    .data(pictureUrl)
                    .target(image)
                    .placeholder(
                        UIUtil.drawableColorChange(
                            R.drawable.ic_banner_grid_placeholder, R.color.grey_800
                        )
                    )
                    .error(
                        UIUtil.drawableColorChange(
                            R.drawable.ic_banner_grid_placeholder, R.color.grey_800
                        )
                    )
                    .build()
            )
        }
    }

    override fun getItemCount(): Int {
        return bannerList.size
    }

    /**
     * An overriding layout needs the container and ivBanner ids, otherwise those fields stay null
     * and sizing or image loading is skipped.
     */
    protected open fun getLayoutForItem(): Int {
        return R.layout.list_item_banner_grid_carousel_item
    }

    interface BannerGridCarouselListener {
        fun onItemClick(view: View, banner: FeaturedDataBanner)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        internal var container: View? = null
        internal var ivBanner: ImageView? = null

        init {
            container = itemView.findViewById(R.id.container)
            ivBanner = itemView.findViewById(R.id.ivBanner)
            // This is the default click route, which looks up the listener only when the click
            // happens.
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            if (listener != null)
                listener!!.onItemClick(v, bannerList[this.absoluteAdapterPosition])
        }
    }
}
