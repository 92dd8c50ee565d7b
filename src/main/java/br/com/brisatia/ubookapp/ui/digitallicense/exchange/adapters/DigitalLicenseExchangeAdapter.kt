/*
 * Shows a grid of product covers sized to the screen width, highlights the currently selected
 * product and reports taps to a listener. onCreateViewHolder inflates one card per row item and
 * onBindViewHolder hands the product to ViewHolder.bind. That method sizes and spaces the card,
 * picks its background and loads the cover with Coil. selectedProduct and selectedCardViewPosition
 * are shared by all holders. A card tap updates both fields and re-binds the old and new
 * positions, which moves the highlight.
 */
package br.com.brisatia.ubookapp.ui.digitallicense.exchange.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import coil.Coil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.helper.ProductHelper

import java.util.ArrayList

/**
 * Positions index straight into list. context is used only to resolve card backgrounds, and when
 * it is null the background is set to null.
 */
class DigitalLicenseExchangeAdapter(
    var context: Context?,
    var list: ArrayList<Product>, val listId: Long,
    var selectedProduct: Product?
) : RecyclerView.Adapter<DigitalLicenseExchangeAdapter.ViewHolder>() {

    /**
     * Holds the position most recently bound as selected, so that the next card tap can re-bind
     * that item and clear its highlight. It stays null until a selected item has been bound.
     */
    private var selectedCardViewPosition: Int? = null

    /**
     * Receives the tapped product. While it is null, a card tap still moves the highlight.
     */
    var listener: DigitalLicenseExchangeAdapterListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.list_item_digital_license_exchange,
                    parent,
                    false
                )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivProduct: ImageView? = null
        private var cvProduct: CardView? = null

        init {
            ivProduct = itemView.findViewById(R.id.ivProduct)
            cvProduct = itemView.findViewById(R.id.cvProduct)
            // A tap on the row outside the card reports the product but leaves selectedProduct and
            // the highlight unchanged.
            itemView.setOnClickListener {
                listener?.onDigitalLicenseSelectedItem(list[absoluteAdapterPosition])
            }
        }

        fun bind(product: Product) {
            val thumb = AppUtil.getProductUrl(product)
            itemView.contentDescription = product.title
            // If the layout has no card view, binding stops here, so no sizing, highlight or image
            // load takes place.
            val cvProduct = this.cvProduct ?: return
            cvProduct.setOnClickListener {
                selectedProduct = product
                // The old position is re-bound first to drop its highlight, then the tapped one to
                // draw it. If both positions are the same, the item is simply notified twice.
                selectedCardViewPosition?.let { notifyItemChanged(it) }
                notifyItemChanged(absoluteAdapterPosition)
                listener?.onDigitalLicenseSelectedItem(list[absoluteAdapterPosition])
            }
            val coverWidth: Int
            val coverHeight: Int
            val radius: Int

            // Tablets get four columns with per-column side margins. Other devices get two covers
            // per row and only a top margin.
            if (Application.instance.appData.isTablet) {
                val spacingValue =
                    Kite.dimension[R.dimen.product_list_spacing_value_tablet_default]
                val spacingProportion =
                    Kite.integer[R.integer.product_list_spacing_proportion_tablet_default]
                val spaceCover =
                    Kite.integer[R.integer.product_list_space_covers_tablet_default]

                // Screen width minus spacingValue times spacingProportion, shared by spaceCover
                // covers. For example, width 1200, spacing 20 × 5 = 100 and four covers give (1200
                // − 100) / 4 = 275.
                coverWidth =
                    ((UIUtil.getScreenWidth() - (spacingValue * spacingProportion)) / spaceCover).toInt()

                // With equal spacing, the width left after four covers is split into five gaps:
                // (1200 − 1100) / 5 = 20. Otherwise five cover widths are subtracted before
                // dividing by five.
                val spaceBetweenCovers = if (EnvironmentUtil.canApplyEqualSpacing()) {
                    ((UIUtil.getScreenWidth() - (coverWidth * 4)) / 5).toInt()
                } else {
                    ((UIUtil.getScreenWidth() - (coverWidth * 5)) / 5).toInt()
                }

                val paramsTablet =
                    cvProduct.layoutParams as RelativeLayout.LayoutParams?

                // Outer columns get the full margin on their outer edge, inner columns half on both sides
                when (absoluteAdapterPosition % 4) {
                    // The column comes from position mod 4. Position 4 is column 0 again, and
                    // position 6 is column 2, which gets half margins on both sides.
                    0 -> {
                        paramsTablet?.setMargins(
                            spaceBetweenCovers,
                            spaceBetweenCovers / 2,
                            spaceBetweenCovers / 2,
                            0
                        )
                        cvProduct.layoutParams = paramsTablet
                    }
                    1, 2 -> {
                        paramsTablet?.setMargins(
                            spaceBetweenCovers / 2,
                            spaceBetweenCovers / 2,
                            spaceBetweenCovers / 2,
                            0
                        )
                        cvProduct.layoutParams = paramsTablet
                    }
                    else -> {
                        paramsTablet?.setMargins(
                            spaceBetweenCovers / 2,
                            spaceBetweenCovers / 2,
                            spaceBetweenCovers,
                            0
                        )
                        cvProduct.layoutParams = paramsTablet
                    }
                }

                // Podcast covers are square. Other products are 1.5 times as tall as they are
                // wide, so a width of 275 gives a height of 412.
                if (ProductHelper.isPodcastType(product)) {
                    coverHeight = (coverWidth * 1.0).toInt()
                    radius =
                        itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner_for_podcast)
                } else {
                    coverHeight = (coverWidth * 1.5).toInt()
                    radius =
                        itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner)
                }
            } else {
                val spacingValue =
                    Kite.dimension[R.dimen.product_list_spacing_value_default]
                val spacingProportion =
                    Kite.integer[R.integer.product_list_spacing_proportion_default]
                val spaceCover =
                    Kite.integer[R.integer.product_list_space_covers_default]

                coverWidth =
                    ((UIUtil.getScreenWidth() - (spacingValue * spacingProportion)) / spaceCover).toInt()

                // Two covers and three gaps. For example, width 720 with covers of 330 gives (720
                // − 660) / 3 = 20, which is applied as a top margin of 10.
                val spaceBetweenCovers: Int =
                    ((UIUtil.getScreenWidth() - (coverWidth * 2)) / 3).toInt()

                val params = cvProduct.layoutParams as RelativeLayout.LayoutParams?
                params?.setMargins(0, spaceBetweenCovers / 2, 0, 0)

                cvProduct.layoutParams = params

                if (ProductHelper.isPodcastType(product)) {
                    coverHeight = (coverWidth * 1.0).toInt()
                    radius =
                        itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner_for_podcast)
                } else {
                    coverHeight = (coverWidth * 1.5).toInt()
                    radius =
                        itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner)
                }
            }

            // Width and height are set on the same params object that already carries the margins,
            // so the size and the spacing land together.
            cvProduct.layoutParams.width = coverWidth
            cvProduct.layoutParams.height = coverHeight

            // Selection is matched by catalogId rather than by object identity. Any entry sharing
            // the selected catalogId is highlighted, and the last of them bound becomes
            // selectedCardViewPosition.
            if (selectedProduct != null && list[absoluteAdapterPosition].catalogId == selectedProduct!!.catalogId) {
                cvProduct.background =
                    context?.let {
                        AppCompatResources.getDrawable(
                            it, R.drawable.exchange_product_layout_background
                        )
                    }
                selectedCardViewPosition = absoluteAdapterPosition
            } else {
                // Cards that are not selected get a plain black background, which also clears a
                // highlight left over from a recycled holder.
                cvProduct.background =
                    context?.let { AppCompatResources.getDrawable(it, R.color.black) }
            }

            // Loads the cover URL asynchronously into the image. A grey-tinted placeholder shows
            // while loading and the plain placeholder shows on error. Corners are rounded with the
            // radius chosen above.
            ivProduct?.let { imageView ->
                Coil.imageLoader(imageView.context).enqueue(
                    ImageRequest.Builder(imageView.context)
                        .data(thumb)
                        .target(imageView)
                        .placeholder(
                            UIUtil.drawableColorChange(
                                R.drawable.ic_product_placeholder,
                                R.color.grey_800
                            )
                        )
                        .error(R.drawable.ic_product_placeholder)
                        .transformations(
                            RoundedCornersTransformation(
                                radius.toFloat()
                            )
                        )
                        .build()
                )
            }
        }
    }

    /**
     * Called from both the row tap and the card tap, always with the product at the holder's
     * current position.
     */
    interface DigitalLicenseExchangeAdapterListener {
        fun onDigitalLicenseSelectedItem(product: Product)
    }
}
