/*
 * Shows a list of products as cover cells and keeps each cell's download controls, favourite icon,
 * premium overlay and read sticker in step with repository and download-queue state.
 * onBindViewHolder sizes the cover from the screen width and integer resources, reads the
 * favourite and queue state for the row, sets control visibility, then calls the open hooks
 * setupCarouselCover, configureImageView, checkProductAccess and setupTheme, which subclasses can
 * override. Clicks go to an optional ProductCarouselListener, and the download, cancel and
 * favourite callbacks also receive listId. While attached to a RecyclerView the adapter is
 * registered on the default EventBus and redraws the row whose catalogId matches a download-queue
 * state event. The adapter is its own CoroutineScope on the main dispatcher, which the favourite
 * toggle uses to run its repository lookup on IO.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.ProductHelper
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * productList is read by position on every bind and click, so any change to it must be followed by
 * the matching notify call. The template value "larger" selects the large spacing resources on
 * phones. showMediaTypeIcon gates the read sticker.
 */
open class ProductCarouselAdapter(
    protected val context: Context,
    protected val productList: ArrayList<Product>,
    protected val productListAppTemplate: String,
    protected val showMediaTypeIcon: Boolean
) : RecyclerView.Adapter<ProductCarouselAdapter.ViewHolder>(), CoroutineScope {

    /**
     * launch in this adapter defaults to the main thread; the favourite toggle moves its
     * repository lookup to IO explicitly and returns to Main for view updates.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    /**
     * Button click handlers are attached only in binds that run while this is non-null, so setting
     * it later affects only rows bound afterwards.
     */
    var listener: ProductCarouselListener? = null

    /**
     * Scopes the favourite lookup and the download-queue lookup, and is passed back in the
     * download, cancel and favourite callbacks. Subclasses override it to point at a specific
     * list.
     */
    protected open val listId: Long = -1

    /**
     * Receives the clicked view and the product at the holder's current position; only the calls
     * that act on a list also get listId.
     */
    interface ProductCarouselListener {
        fun onItemClick(view: View?, product: Product)
        fun onDownloadClick(view: View?, product: Product, listId: Long)
        fun onDeleteClick(view: View?, product: Product)
        fun onCancelClick(view: View?, product: Product, listId: Long)
        fun onAddToMyProductListClick(view: View?, product: Product, listId: Long)
    }

    // -----------------------------
    // Recursos/seletores centralizados
    // -----------------------------
    protected open val layoutForItem: Int
        get() = R.layout.list_item_product_carousel_item

    /** Ícones dos botões; as subclasses podem sobrescrever, se necessário. */
    protected open val productDownloadUncheckedIconRes: Int = R.drawable.ic_product_download_unchecked
    /**
     * The download button shows this icon only in the DOWNLOADED state and the unchecked icon in
     * every other state that sets an icon.
     */
    protected open val productDownloadCheckedIconRes: Int = R.drawable.ic_product_download_checked
    /**
     * Favourite icon pair, chosen by whether the repository holds the product for listId.
     */
    protected open val productInMyProductListCheckedIconRes = R.drawable.ic_favorite_on
    protected open val productInMyProductListUncheckedIconRes = R.drawable.ic_favorite_off

    /** Tema atual, lido uma vez na criação do adapter. */
    protected open val currentTheme: BaseTheme = Application.getInstance().appData.currentTheme

    /**
     * Each view is looked up once per holder and is nullable, because an overridden layoutForItem
     * may leave out some ids; every use goes through a null check.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        internal var container: View? = itemView.findViewById(R.id.container)
        internal var ivProduct: ImageView? = itemView.findViewById(R.id.ivProduct)
        internal var clPremiumOnly: View? = itemView.findViewById(R.id.clPremiumOnly)
        internal var btAddToMyProductList: ImageButton? = itemView.findViewById(R.id.btAddToMyProductList)
        internal var btToRead: ImageButton? = itemView.findViewById(R.id.btToRead)
        internal var btDownload: AppCompatImageButton? = itemView.findViewById(R.id.btDownload)
        internal var btDelete: AppCompatImageButton? = itemView.findViewById(R.id.btDelete)
        internal var btCancel: AppCompatImageButton? = itemView.findViewById(R.id.btCancel)
        internal var pbProcess: ProgressBar? = itemView.findViewById(R.id.pbProcess)
        internal var pbDownloadProgress: ProgressBar? = itemView.findViewById(R.id.pbDownloadProgress)

        /**
         * With no listener this does nothing. When a listener is present, onBindViewHolder
         * replaces this handler with its own lambda.
         */
        override fun onClick(v: View) {
            listener?.onItemClick(v, productList[absoluteAdapterPosition])
        }

        init {
            itemView.setOnClickListener(this)
        }
    }

    /**
     * Pairs with the unregister in onDetachedFromRecyclerView, so events reach the adapter only
     * while it is attached.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        val contactView: View = inflater.inflate(layoutForItem, parent, false)
        return ViewHolder(contactView)
    }

    /**
     * Every bind runs the favourite and queue lookups on the calling thread before it touches any
     * view.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product = productList[position]
        val isProductInMyProductList = MyProductRepository.hasByCatalogIdAndListId(product.catalogId, listId)
        // The returned item's state selects the control layout and the button tint, and its
        // progress fills the progress bar.
        val downloadListItem = DownloadQueueSystemService.getByCatalogItem(product.catalogId, product.catalogType, 0, listId, product.engine)

        var productWidth = 0
        var productHeight = 0

        // Tablets use their own resource set. Phones choose between large and default spacing by
        // template.
        if (Application.getInstance().appData.isTablet) {
            val loveImageSpacingProportion = Kite.integer.get(R.integer.product_carousel_spacing_proportion_tablet)
            val loveImageSpaceCovers = Kite.integer.get(R.integer.product_carousel_space_covers_tablet)
            val loveImageSizeProportion = Kite.integer.get(R.integer.product_carousel_cell_height_proportion_tablet) / 10.0
            val loveImageSpacingValue = Kite.dimension.get(R.dimen.product_carousel_spacing_value_tablet)

            // Worked example: screen 1080, spacing value 16, proportion 4 and 3 covers give (1080
            // − 64) / 3 = 338.67, which truncates to 338. A height resource of 15 becomes 1.5, so
            // the cell is 507 tall.
            productWidth = ((UIUtil.getScreenWidth() - loveImageSpacingValue * loveImageSpacingProportion) / loveImageSpaceCovers).toInt()
            // Podcasts get a square cell. Other types scale the height by the resource value
            // divided by 10.
            productHeight = if (!ProductHelper.isPodcastType(product)) {
                (productWidth * loveImageSizeProportion).toInt()
            } else {
                productWidth
            }
        } else {
            var loveImageSpacingProportion = 0
            var loveImageSpaceCovers = 0
            // Only the exact string "larger" matches. Any other value, including an empty one,
            // uses the default resources.
            if (productListAppTemplate == "larger") {
                loveImageSpacingProportion = Kite.integer.get(R.integer.product_carousel_spacing_proportion_large)
                loveImageSpaceCovers = Kite.integer.get(R.integer.product_carousel_space_covers_large)
            } else {
                loveImageSpacingProportion = Kite.integer.get(R.integer.product_carousel_spacing_proportion)
                loveImageSpaceCovers = Kite.integer.get(R.integer.product_carousel_space_covers)
            }
            val loveImageSizeProportion = Kite.integer.get(R.integer.product_carousel_cell_height_proportion) / 10.0
            val loveImageSpacingValue = Kite.dimension.get(R.dimen.product_carousel_spacing_value)

            productWidth = ((UIUtil.getScreenWidth() - loveImageSpacingValue * loveImageSpacingProportion) / loveImageSpaceCovers).toInt()
            productHeight = if (!ProductHelper.isPodcastType(product)) {
                (productWidth * loveImageSizeProportion).toInt()
            } else {
                productWidth
            }
        }

        // Applied before the image request so the cover is sized even while the placeholder shows.
        setupCarouselCover(holder, productWidth, productHeight)

        // Estado de download
        when (downloadListItem.state) {
            // Queued and processing rows look the same as downloading rows; only the log text
            // differs.
            DownloadStateEnum.PROCESSING, DownloadStateEnum.ON_QUEUE -> {
                holder.btDownload?.visibility = View.INVISIBLE
                holder.btCancel?.visibility = View.VISIBLE
                holder.pbProcess?.visibility = View.VISIBLE
                holder.pbDownloadProgress?.visibility = View.VISIBLE
                holder.btDelete?.visibility = View.VISIBLE
                Logger.d("ProductCarouselAdapter : Processing...")
            }
            DownloadStateEnum.DOWNLOADING -> {
                holder.btDownload?.visibility = View.INVISIBLE
                holder.btCancel?.visibility = View.VISIBLE
                holder.pbProcess?.visibility = View.VISIBLE
                holder.pbDownloadProgress?.visibility = View.VISIBLE
                holder.btDelete?.visibility = View.VISIBLE
                Logger.d("ProductCarouselAdapter : Downloading...")
            }
            DownloadStateEnum.DOWNLOADED -> {
                holder.btDownload?.setImageResource(productDownloadCheckedIconRes)
                holder.btDownload?.visibility = View.VISIBLE
                holder.btCancel?.visibility = View.INVISIBLE
                holder.pbProcess?.visibility = View.INVISIBLE
                holder.pbDownloadProgress?.visibility = View.INVISIBLE
                holder.btDelete?.visibility = View.VISIBLE
                Logger.d("ProductCarouselAdapter : Downloaded")
            }
            // NOT_ON_QUEUE, ERROR and unknown states render identically. The delete button stays
            // visible in every state.
            DownloadStateEnum.NOT_ON_QUEUE -> {
                holder.btDownload?.setImageResource(productDownloadUncheckedIconRes)
                holder.btDownload?.visibility = View.VISIBLE
                holder.btCancel?.visibility = View.INVISIBLE
                holder.pbProcess?.visibility = View.INVISIBLE
                holder.pbDownloadProgress?.visibility = View.INVISIBLE
                holder.btDelete?.visibility = View.VISIBLE
            }
            DownloadStateEnum.ERROR -> {
                holder.btDownload?.setImageResource(productDownloadUncheckedIconRes)
                holder.btDownload?.visibility = View.VISIBLE
                holder.btCancel?.visibility = View.INVISIBLE
                holder.pbProcess?.visibility = View.INVISIBLE
                holder.pbDownloadProgress?.visibility = View.INVISIBLE
                holder.btDelete?.visibility = View.VISIBLE
                Logger.d("ProductCarouselAdapter : Error")
            }
            else -> {
                holder.btDownload?.setImageResource(productDownloadUncheckedIconRes)
                holder.btDownload?.visibility = View.VISIBLE
                holder.btCancel?.visibility = View.INVISIBLE
                holder.pbProcess?.visibility = View.INVISIBLE
                holder.pbDownloadProgress?.visibility = View.INVISIBLE
                holder.btDelete?.visibility = View.VISIBLE
                Logger.d("ProductCarouselAdapter : Unknown")
            }
        }

        // Set in every state, even when the bar is hidden, so a recycled holder does not keep the
        // previous row's value.
        holder.pbDownloadProgress?.progress = downloadListItem.progress

        // Overlay de premium
        val clPremiumOnly = holder.clPremiumOnly
        // INVISIBLE keeps the overlay's space in the layout, unlike GONE.
        if (clPremiumOnly != null) {
            if (CustomerSystemService.showProductLocked(product)) {
                clPremiumOnly.visibility = View.VISIBLE
            } else {
                clPremiumOnly.visibility = View.INVISIBLE
            }
        }

        if (isProductInMyProductList) {
            holder.btAddToMyProductList?.setImageResource(productInMyProductListCheckedIconRes)
        } else {
            holder.btAddToMyProductList?.setImageResource(productInMyProductListUncheckedIconRes)
        }

        // Content description genérica
        holder.itemView.contentDescription = product.title + ".\n" + product.author

        // Carrega a capa com Coil
        configureImageView(product, holder)

        // Runs after the generic itemView description and sets the cover image's own description.
        checkProductAccess(product, holder)
        // Only the DOWNLOADED state switches the download button to the checked tint.
        setupTheme(holder, downloadListItem.state == DownloadStateEnum.DOWNLOADED)

        // Each handler reads the product at the holder's position at click time, so a row that has
        // moved reports its current item.
        if (listener != null) {
            holder.itemView.setOnClickListener {
                listener?.onItemClick(holder.itemView, productList[holder.absoluteAdapterPosition])
            }
            // button is the holder's download view captured at bind time and is passed as the
            // clicked view.
            holder.btDownload?.let { button ->
                holder.btDownload?.setOnClickListener {
                    listener?.onDownloadClick(button, productList[holder.absoluteAdapterPosition], listId)
                }
            }
            holder.btDelete?.let { button ->
                holder.btDelete?.setOnClickListener {
                    listener?.onDeleteClick(button, productList[holder.absoluteAdapterPosition])
                }
            }
            holder.btCancel?.setOnClickListener {
                listener?.onCancelClick(it, productList[holder.absoluteAdapterPosition], listId)
            }
            holder.btAddToMyProductList?.setOnClickListener {
                // The stored state is read on IO. The icon is then flipped to the opposite of that
                // state before the listener is told, so the icon changes without waiting for the
                // listener. The lookup uses the product captured at bind, while the callback reads
                // the list at the holder's current position.
                launch(Dispatchers.IO) {
                    val hasProduct = MyProductRepository.hasByCatalogIdAndListId(product.catalogId, listId)
                    // Atualiza o ícone e avisa o listener na thread principal
                    withContext(Dispatchers.Main) {
                        // Example: if the product is already stored, the icon becomes unchecked,
                        // which shows the result of the toggle the listener is about to handle.
                        if (hasProduct) {
                            holder.btAddToMyProductList?.setImageResource(productInMyProductListUncheckedIconRes)
                        } else {
                            holder.btAddToMyProductList?.setImageResource(productInMyProductListCheckedIconRes)
                        }
                        listener?.onAddToMyProductListClick(it, productList[holder.absoluteAdapterPosition], listId)
                    }
                }
            }
        }
    }

    /**
     * Every branch calls checkProductType. Only canAccess gets the plain title description. Each
     * listed reason, and any other reason, gets the title with the not-free suffix. The order of
     * the two calls varies, but they set different views.
     */
    protected open fun checkProductAccess(product: Product, holder: ViewHolder) {
        val canAccessProductData = CustomerSystemService.canAccessProduct(product)
        when {
            canAccessProductData.canAccess -> {
                setFreeProductContentDescription(holder, product)
                checkProductType(holder, product)
            }
            canAccessProductData.reason == "unauthorized" -> {
                checkProductType(holder, product)
                setExclusiveProductContentDescription(holder, product)
            }
            canAccessProductData.reason == "not-logged" -> {
                checkProductType(holder, product)
                setExclusiveProductContentDescription(holder, product)
            }
            canAccessProductData.reason == "product-type-not-allowed" -> {
                checkProductType(holder, product)
                setExclusiveProductContentDescription(holder, product)
            }
            canAccessProductData.reason == "product-engine-not-allowed" -> {
                checkProductType(holder, product)
                setExclusiveProductContentDescription(holder, product)
            }
            else -> {
                checkProductType(holder, product)
                setExclusiveProductContentDescription(holder, product)
            }
        }
    }

    /**
     * Cores dos botões/progress bars respeitando o estado download concluído.
     */
    protected open fun setupTheme(holder: ViewHolder, downloaded: Boolean) {
        // These theme values are colour resource ids, resolved through Kite.color.get.
        val buttonColor = currentTheme.myProductsItemButtonColor
        val downloadedButtonColor = currentTheme.myProductsItemCheckedButtonColor

        // SRC_ATOP paints the colour only where the icon has pixels, so the icon's shape is kept.
        holder.btDownload?.drawable?.setColorFilter(
            PorterDuffColorFilter(Kite.color.get(if (!downloaded) buttonColor else downloadedButtonColor), PorterDuff.Mode.SRC_ATOP)
        )
        holder.btDelete?.drawable?.setColorFilter(
            PorterDuffColorFilter(Kite.color.get(buttonColor), PorterDuff.Mode.SRC_ATOP)
        )
        holder.btCancel?.drawable?.setColorFilter(
            PorterDuffColorFilter(Kite.color.get(buttonColor), PorterDuff.Mode.SRC_ATOP)
        )
        // The progress drawable uses its own theme colour, applied with SRC_IN.
        holder.pbDownloadProgress?.progressDrawable?.setColorFilter(
            PorterDuffColorFilter(Kite.color.get(currentTheme.myProductsDownloadProgressColor), PorterDuff.Mode.SRC_IN)
        )
        holder.pbProcess?.indeterminateDrawable?.setColorFilter(
            PorterDuffColorFilter(Kite.color.get(currentTheme.myProductsItemInfiniteProgressBarColor), PorterDuff.Mode.SRC_IN)
        )
    }

    /**
     * Changes the existing layout params in place. Nothing happens if the image view or its params
     * are null.
     */
    protected open fun setupCarouselCover(holder: ViewHolder, cellWidth: Int, cellHeight: Int) {
        val ivParams = holder.ivProduct?.layoutParams
        ivParams?.width = cellWidth
        ivParams?.height = cellHeight
    }

    /**
     * Carrega a imagem usando Coil em dado por nome/tipo e tamanhos.
     */
    protected open fun configureImageView(product: Product, holder: ViewHolder) {
        // Podcasts request a square image of one size with the podcast corner radius. Other
        // products request a width-by-height image with the standard radius. Both the placeholder
        // and the error image are the type's placeholder tinted grey.
        holder.ivProduct?.let { imageView ->
            val placeholderRes: Int
            val imageUrl: String
            val radius: Int

            if (ProductHelper.isPodcastType(product)) {
                placeholderRes = R.drawable.ic_product_podcast_placeholder
                val sizeInPixels = Kite.dimension.get(R.dimen.cover_square_image_size).toInt()
                imageUrl = AppUtil.getImageUrlFromNameAndSize(product.catalogId, product.catalogType, product.coverImage, sizeInPixels)
                radius = holder.itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner_for_podcast)
            } else {
                placeholderRes = R.drawable.ic_product_placeholder
                val w = Kite.dimension.get(R.dimen.cover_rectangular_image_width).toInt()
                val h = Kite.dimension.get(R.dimen.cover_rectangular_image_height).toInt()
                imageUrl = AppUtil.getImageUrlFromNameAndSize(product.catalogId, product.catalogType, product.coverImage, w, h)
                radius = holder.itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner)
            }

            val imageLoader: ImageLoader = Coil.imageLoader(imageView.context)
            val request: ImageRequest = ImageRequest.Builder(imageView.context)
                .data(imageUrl)
                .target(imageView)
                .apply {
                    placeholder(UIUtil.drawableColorChange(placeholderRes, R.color.grey_800))
                    error(UIUtil.drawableColorChange(placeholderRes, R.color.grey_800))
                    transformations(RoundedCornersTransformation(radius.toFloat()))
                }
                .build()

            // The request runs asynchronously, and Coil draws the result into the target image
            // view when it finishes.
            imageLoader.enqueue(request)
        }
    }

    /**
     * The sticker shows only for media type "read" when showMediaTypeIcon is set. Otherwise it is
     * GONE and takes no space.
     */
    private fun checkProductType(holder: ViewHolder, product: Product) {
        if (ProductHelper.getProductMediaType(product) == "read" && showMediaTypeIcon) {
            showButtonToRead(holder)
        } else {
            holder.btToRead?.visibility = View.GONE
        }
    }

    private fun showButtonToRead(holder: ViewHolder) {
        val btToRead = holder.btToRead
        if (btToRead != null) {
            btToRead.visibility = View.VISIBLE
            btToRead.setColorFilter(
                Kite.color.get(Application.getInstance().appData.currentTheme.stickerIconColor),
                PorterDuff.Mode.SRC_IN
            )
            // The layout must give btToRead a GradientDrawable background, or this cast fails. The
            // colours here come from the application's current theme, not from the overridable
            // currentTheme field.
            val background = btToRead.background as GradientDrawable
            background.setColor(Kite.color.get(Application.getInstance().appData.currentTheme.stickerBackgroundColor))
        }
    }

    private fun setExclusiveProductContentDescription(holder: ViewHolder, product: Product) {
        // Appends the localized not-free suffix to the title, for example "Title, " followed by
        // that string.
        holder.ivProduct?.let { it.contentDescription = product.title + ", " + Kite.string.get(R.string.content_description_is_not_free_content) }
    }

    private fun setFreeProductContentDescription(holder: ViewHolder, product: Product) {
        holder.ivProduct?.let { it.contentDescription = product.title }
    }

    override fun getItemCount(): Int = productList.size

    /**
     * Only the first row with this catalogId is refreshed because of the break; later rows with
     * the same id are not. indexOf gives the position to pass to notifyItemChanged, which rebinds
     * that row.
     */
    private fun notifyDownloadStateChange(catalogId: Long) {
        for (row in productList) {
            if (row.catalogId == catalogId) {
                val itemPosition = productList.indexOf(row)
                if (itemPosition > -1) {
                    notifyItemChanged(itemPosition)
                }
                break
            }
        }
    }

    /**
     * Delivered on the main thread, so the notify call runs there. A null event is ignored. The
     * queue item's itemId is matched against catalogId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogId(event: EventDownloadQueueItemStateChangedByCatalogId?) {
        if (event == null) return
        notifyDownloadStateChange(event.queueItem.itemId)
    }
}
