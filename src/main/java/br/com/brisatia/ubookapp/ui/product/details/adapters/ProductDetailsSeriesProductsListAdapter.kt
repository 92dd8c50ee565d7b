/*
 * Lists the products of a series on a product details screen, one row per ProductListItem, filled
 * from its product's title, synopsis, cover and duration. onCreateViewHolder inflates a single row
 * layout, and onBindViewHolder passes each position to productHolder, which fills the row through
 * handleText and hides viewImage on the first row. Taps on the cover or the whole row look up the
 * product at the holder's current position and run the product action with the adapter's reference
 * action and screen; a row tap may also notify the listener. A null listData shows no rows.
 */
package br.com.brisatia.ubookapp.ui.product.details.adapters

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.listener.ProductDetailsAdapterListener
import br.com.brisatia.ubookapp.model.ProductListItem
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.util.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

class ProductDetailsSeriesProductsListAdapter(
    private val context: Context,
    val product: Product,
    var listData: List<ProductListItem>?,
    val myProductListId: Long,
    val refAction: ReferenceAction?,
    val refScreen: ReferenceScreen?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {

	/**
	 * Set from the screen density each time a row is bound.
	 */
	private var densityDpiScreen: Float = 0f
	/**
	 * Set to true when the last position is bound; no code here sets it back to false.
	 */
	private var isLastItem: Boolean = false
	/**
	 * When null, row taps still run the product action but notify no one.
	 */
	private var listener: ProductDetailsAdapterListener? = null

	/**
	 * Coroutines launched from this scope run on the main thread.
	 */
	override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

	fun setListener(listener: ProductDetailsAdapterListener) {
		this.listener = listener
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(getLayoutForProduct(), parent, false)

		return ProductViewHolder(view)
	}

	override fun getItemCount(): Int {
		// A null list counts as empty, so no rows are shown.
		return listData?.size ?: 0
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		Logger.d("[ProductDetailsSeriesProductsListAdapter : onBindViewHolder] Position: $position")
		// The cast holds because onCreateViewHolder only creates ProductViewHolder.
		productHolder(holder as ProductViewHolder, position)

		// With 5 items, binding position 4 sets isLastItem.
		if (position == itemCount - 1) {
			isLastItem = true
		}
	}

	private fun productHolder(viewHolder: ProductViewHolder, position: Int) {
		// If the item or its product is null, handleText is skipped and the row's views are left
		// unchanged.
		val singleProduct = listData?.get(position)?.product

		if (singleProduct != null) {
			handleText(singleProduct, viewHolder)
		}

		hideLastView(viewHolder, position)
		densityDpiScreen = UIUtil.getScreenDensityDpi(context)
	}

	private fun hideLastView(viewHolder: ProductViewHolder, position: Int) {
		// Only position 0, the first row, hides viewImage; INVISIBLE keeps its space in the
		// layout.
		if (position == 0)
			viewHolder.apply {
				viewImage?.visibility = View.INVISIBLE
			}
	}

	private fun handleText(singleProduct: Product, holder: ProductViewHolder) {
		holder.tvProductTitle?.text = singleProduct.title
		holder.tvProductTitle?.contentDescription = singleProduct.title

		holder.tvProductTitle?.setTextColor(
			Kite.color[Application.instance.appData.currentTheme.productDetailsChapterTextColor].toInt()
		)

		// A null or empty synopsis hides the synopsis with GONE so it takes no space and resets
		// the title to the normal typeface; tvReadLess is INVISIBLE in both branches.
		if (!singleProduct.synopsis.isNullOrEmpty()) {
			holder.tvProductSynopsis?.visibility = View.VISIBLE
			holder.tvReadLess?.visibility = View.INVISIBLE

			// The form with a mode flag needs API 24 (N); older devices use the deprecated
			// one-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				holder.tvProductSynopsis?.text = Html.fromHtml(singleProduct.synopsis, Html.FROM_HTML_MODE_LEGACY)
			} else {
				@Suppress("DEPRECATION")
				holder.tvProductSynopsis?.text = Html.fromHtml(singleProduct.synopsis)
			}
		} else {
			holder.tvProductSynopsis?.visibility = View.GONE
			holder.tvReadLess?.visibility = View.INVISIBLE
			holder.tvProductTitle?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
		}

		// coverImage must be non-null and non-empty to load; otherwise the cover is GONE.
		if (singleProduct.coverImage?.isNotEmpty() == true) {
			holder.ivProductCover?.visibility = View.VISIBLE

			// The URL asks for an image at the rectangular cover dimensions, while the view itself
			// is sized to 80 by 120 dp below.
			val width = Kite.dimension[R.dimen.cover_rectangular_image_width].toInt()
			val height = Kite.dimension[R.dimen.cover_rectangular_image_height].toInt()
			val url = AppUtil.getImageUrlFromNameAndSize(
				singleProduct.catalogId,
				singleProduct.catalogType,
				singleProduct.coverImage,
				width,
				height
			)

			// Fixes the cover at 80 by 120 dp, converted to pixels, a 2:3 ratio.
			holder.ivProductCover?.layoutParams?.width = UIUtil.convertDpToPixel(context, 80f).toInt()
			holder.ivProductCover?.layoutParams?.height = UIUtil.convertDpToPixel(context, 120f).toInt()

			holder.ivProductCover?.let { ivProductCover ->
				val imageLoader: ImageLoader = Coil.imageLoader(ivProductCover.context)
				val request = ImageRequest.Builder(ivProductCover.context)
					.data(url)
					.target(ivProductCover)
				// The same grey-tinted placeholder shows while loading and when the request fails.
				request.error(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
				request.placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
				// enqueue loads the image asynchronously and sets it into ivProductCover when
				// done.
				imageLoader.enqueue(request.build())
			}
		} else {
			holder.ivProductCover?.visibility = View.GONE
		}

		// Duration is multiplied by 1000 before formatting, so 3900 is passed as 3900000; zero or
		// negative durations hide the text with INVISIBLE, keeping its space.
		if (singleProduct.duration > 0) {
			val timeDuration = AppUtil.toClockTimestampInSecondsFormatHourMinute(singleProduct.duration * 1000)
			holder.tvProductDuration?.text = timeDuration
			holder.tvProductDuration?.visibility = View.VISIBLE
		} else {
			holder.tvProductDuration?.visibility = View.INVISIBLE
		}
	}

	private fun getLayoutForProduct(): Int = R.layout.list_item_product_details_single_product

	inner class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val tvProductTitle = itemView.findViewById<TextView?>(R.id.tvProductTitle)
		val tvProductDuration = itemView.findViewById<TextView?>(R.id.tvProductDuration)
		val tvProductSynopsis = itemView.findViewById<TextView?>(R.id.tvProductSynopsis)
		val tvReadLess = itemView.findViewById<TextView?>(R.id.tvReadLess)
		var ivProductCover = itemView.findViewById<ImageView?>(R.id.ivProductCover)
		val viewImage = itemView.findViewById<View?>(R.id.viewImage)

		init {
			// Evaluated once per holder for the adapter's product, the series itself, not the
			// product of the tapped row.
			val needUsePreview = CustomerHelper.needUsePreview(product)

			ivProductCover?.setOnClickListener {
				// absoluteAdapterPosition can be NO_POSITION (-1) during layout changes, so the
				// tap is ignored then.
				if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
				// The position is read at tap time, so the tap resolves to the row's current item;
				// a null product is passed on as null.
				val singleProduct = listData?.get(absoluteAdapterPosition)?.product
				AppUtil.processProductAction(context, singleProduct, refAction, refScreen, null, null)
			}

			itemView.setOnClickListener {
				if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
				val singleProduct = listData?.get(absoluteAdapterPosition)?.product
				AppUtil.processProductAction(context, singleProduct, refAction, refScreen, null, null)

				// The listener is told only when one is set and the series product needs no
				// preview; the product action above runs either way.
				if (listener != null && !needUsePreview) {
					listener?.onClick(it, absoluteAdapterPosition)
				}
			}
		}
	}

}
