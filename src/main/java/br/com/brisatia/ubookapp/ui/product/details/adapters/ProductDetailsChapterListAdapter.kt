/*
 * Shows one product's chapters as RecyclerView rows, each with title, date, synopsis, cover,
 * duration or queue text, and a download indicator. onBindViewHolder passes each row to
 * chapterHolder. It looks up the row's download queue item and hands it to updateForState, which
 * picks the visible download indicator, and to handleText, which fills the text and cover, then
 * wires the download and stop buttons. ChapterViewHolder's init sets the row, cover, long-click
 * and success-icon handlers once per holder. Those handlers read the adapter's listData, product
 * and listener at click time. Service and file work runs in coroutines launched with
 * Dispatchers.IO, and view changes come back on Main.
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
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogIdAndChapterId
import br.com.brisatia.ubookapp.listener.ProductDetailsAdapterListener
import br.com.brisatia.ubookapp.model.ProductDetailsDataItem
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.DownloadQueueItem
import com.brisatia.domain.MyProductChapter
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.repository.MyProductChapterRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService
import com.brisatia.util.Logger

import java.text.DateFormat
import java.text.SimpleDateFormat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

/**
 * Every row belongs to the same product, so layout choice, access checks and queue lookups all use
 * this product. myProductListId goes into every queue lookup and every open or download call. The
 * two reference screens are forwarded unchanged: refScreen with the chapter actions,
 * refScreenForSubscription with the pricing-page actions.
 */
class ProductDetailsChapterListAdapter(
    private val context: Context,
    val product: Product,
    private var listData: List<ProductDetailsDataItem>?,
    val myProductListId: Long,
    val refScreen: ReferenceScreen?,
    val refScreenForSubscription: ReferenceScreen?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {

    /**
     * With Main as the scope's context, a plain launch would run on the UI thread, so blocking
     * work is launched with Dispatchers.IO and switches back with withContext(Dispatchers.Main)
     * before touching views.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    /**
     * Becomes true in onBindViewHolder once the final position has been bound.
     */
    private var isLastItem = false
    /**
     * Overwritten with the screen density on every chapter bind.
     */
    private var densityDpiScreen = 0f
    /**
     * Optional receiver of row clicks and long clicks; while null, the row's long-click handler
     * returns false and click forwarding is skipped.
     */
    private var listener: ProductDetailsAdapterListener? = null

    /**
     * Only swaps the reference; it does not tell the RecyclerView, so a notify call after it is up
     * to the caller.
     */
    fun setListData(listData: List<ProductDetailsDataItem>?) {
        this.listData = listData
    }

    /**
     * Returns the same list reference the adapter reads from, or null.
     */
    fun getListData(): List<ProductDetailsDataItem>? {
        return listData
    }

    /**
     * viewType is ignored: the layout depends only on the product's content type, which is the
     * same for every row. "abridgment", "ebook", "audiobook" and "newsstand" use the plain chapter
     * layout, "uplay" uses the image layout, and any other value, null included, uses the podcast
     * layout. All branches build ChapterViewHolder, whose view fields are nullable because the
     * three layouts do not share every id.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val pType: String? = ProductHelper.getContentTypeFromCatalogType(product.catalogType)
        return when (pType) {
            "abridgment" ->
                ChapterViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        getLayoutForChapter(),
                        parent,
                        false
                    )
                )

            "ebook" ->
                ChapterViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        getLayoutForChapter(),
                        parent,
                        false
                    )
                )

            "uplay" ->
                ChapterViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        getLayoutForChapterImage(),
                        parent,
                        false
                    )
                )

            "audiobook" ->
                ChapterViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        getLayoutForChapter(),
                        parent,
                        false
                    )
                )

            "newsstand" ->
                ChapterViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        getLayoutForChapter(),
                        parent,
                        false
                    )
                )
            else ->
                ChapterViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        getLayoutForChapterPodcast(),
                        parent,
                        false
                    )
                )
        }
    }

    /**
     * A null list counts as zero rows, so nothing is bound until setListData supplies data.
     */
    override fun getItemCount(): Int {
        return listData?.size ?: 0
    }

    /**
     * The cast holds because onCreateViewHolder builds nothing but ChapterViewHolder.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        Logger.d("[ProductDetailsChapterListAdapter : onBindViewHolder] Position: $position")
        chapterHolder(viewHolder as ChapterViewHolder, position)
        // With 5 items, binding position 4 sets the flag.
        if (position == itemCount - 1) {
            this.isLastItem = true
        }
    }

    fun setListener(listener: ProductDetailsAdapterListener) {
        this.listener = listener
    }

    /**
     * The needUsePreview result, stored as hasAccess, is passed straight to openProduct as its
     * access flag. The listener is told about the click only when that result is false.
     */
    private fun openPlayerProduct(v: View, adapterPosition: Int) {
        val hasAccess = CustomerHelper.needUsePreview(product)
        AppUtil.openProduct(
            context, product, adapterPosition, hasAccess, myProductListId, true,
            "Chapter",
            ReferenceAction("chapter", "chapter"),
            refScreen,
            null,
            ReferenceAction("product-chapter", "pricing-page"),
            refScreenForSubscription,
            null
        )

        if (listener != null && !hasAccess) {
            listener?.onClick(v, adapterPosition)
        }
    }

    /**
     * A row whose item or chapter is null gets no binding at all.
     */
    private fun chapterHolder(viewHolder: ChapterViewHolder, position: Int) {
        val chapter = listData?.get(position)?.chapter
        if (chapter != null) {
            // The first lookup passes sub-item 0, which asks for the product-level queue entry
            // rather than this chapter's.
            var downloadQueueItem = DownloadQueueSystemService.getByCatalogItem(
                product.catalogId,
                product.catalogType,
                0,
                myProductListId,
                product.engine
            )
            // The product-level entry is kept only when it is currently working on this very
            // chapter and is not DOWNLOADED_PARTIAL. For example, if the entry's current sub-item
            // is chapter 12 and this row is chapter 7, the lookup is repeated with chapter 7's id
            // so the row shows its own state.
            if (downloadQueueItem.currentSubItemId != chapter.chapterId
                || downloadQueueItem.state == DownloadStateEnum.DOWNLOADED_PARTIAL
            ) {
                // Chapter-specific entry; it replaces the product-level one for every later step
                // of this bind.
                downloadQueueItem = DownloadQueueSystemService.getByCatalogItem(
                    product.catalogId,
                    product.catalogType,
                    chapter.chapterId,
                    myProductListId,
                    product.engine
                )
            }
            //update view with download state
            updateForState(downloadQueueItem, chapter, viewHolder)
            // Gets the same queue item, so the info line and progress ring agree with the
            // indicator just chosen.
            handleText(chapter, viewHolder, downloadQueueItem)

            // Listeners are reattached on every bind so they capture this row's chapter and queue
            // item, not those of the row the holder last showed.
            handleSetOnClickListener(chapter, viewHolder)
            // Changes viewImage only for position 0.
            hideLastView(viewHolder, position)
            // Read again on every bind; the value is whatever UIUtil reports for the context.
            densityDpiScreen = UIUtil.getScreenDensityDpi(context)


        }
    }

    /**
     * Only position 0 is touched; INVISIBLE keeps the view's space in the layout, so row height
     * does not change.
     */
    private fun hideLastView(viewHolder: ChapterViewHolder, position: Int) {
        if (position == 0) {
            if (viewHolder.viewImage != null) {
                viewHolder.viewImage!!.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The branch is chosen once per bind from the current download permission. If a later bind
     * finds the permission changed, the add button gets the other click handler, because each bind
     * reattaches it.
     */
    private fun handleSetOnClickListener(
        chapter: ProductChapter,
        viewHolder: ChapterViewHolder
    ) {
        if (CustomerSystemService.canDownloadProduct(product).canDownload) {
            // Looked up at bind time and captured by the stop handler below, so the stop action
            // uses this id even if the queue changes before the click.
            val downloadQueueItem = DownloadQueueSystemService.getByCatalogItem(
                product.catalogId,
                product.catalogType,
                chapter.chapterId,
                myProductListId,
                product.engine
            )
            // startProductDownload returns early on a null chapter.
            viewHolder.btAddToQueue?.setOnClickListener { startProductDownload(chapter) }

            // Stopping the service runs on IO. The holder swap, the NOT_ON_QUEUE event and the
            // toast then run on Main. The event carries the item captured at bind time, so
            // listeners see the id that was stopped.
            viewHolder.clStopDownload?.setOnClickListener {
                launch(Dispatchers.IO) {
                    DownloadBackgroundService.actionStop(Application.instance, downloadQueueItem.id)
                    withContext(Dispatchers.Main) {
                        // Throws if clStopDownload were null, but this listener is only attached
                        // through the safe call above, so the view exists here.
                        viewHolder.clStopDownload!!.visibility = View.GONE
                        if (viewHolder.btAddToQueue != null) {
                            viewHolder.btAddToQueue!!.visibility = View.VISIBLE
                        }

                        EventBus.getDefault().post(
                            EventDownloadQueueItemStateChangedByCatalogId(
                                DownloadStateEnum.NOT_ON_QUEUE,
                                downloadQueueItem
                            )
                        )
                        Toast.makeText(
                            Application.instance,
                            Kite.string.get(R.string.favorite_download_cancelled),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        } else {
            // Without download permission, the add button opens the subscription screen only when
            // the environment flag allows it; otherwise the tap does nothing.
            viewHolder.btAddToQueue?.setOnClickListener {
                if (EnvironmentUtil.showSubscriptionIfCannotDownloadProduct()) {
                    AppUtil.goToSubscription(
                        context, product,
                        ReferenceAction("product-chapter", "pricing-page"),
                        refScreenForSubscription
                    )
                }
            }
        }
    }

    /**
     * Queues one chapter by its chapterId. The "Details" label and both reference pairs go through
     * unchanged, so where the download came from is recorded the same way as for a player open.
     */
    private fun startProductDownload(chapter: ProductChapter?) {
        if (chapter == null) return
        DownloadSystemService.download(
            context,
            product,
            chapter.chapterId,
            "Details",
            myProductListId,
            ReferenceAction("chapter", "chapter"),
            refScreen,
            null,
            ReferenceAction("product-chapter", "pricing-page"),
            refScreenForSubscription,
            null
        )
    }

    /**
     * Picks exactly one of three download indicators (add, stop, success), or none. Live queue
     * state is used only when the customer is logged in, may access the product and a queue item
     * exists. Otherwise the saved MyProductChapter record decides, as the inline comment below
     * says.
     */
    private fun updateForState(
        downloadQueueItem: DownloadQueueItem?,
        chapter: ProductChapter?,
        holder: ChapterViewHolder?
    ) {
        if (chapter == null || holder == null) return
        var canUpdateByState = true
        // Customer non-logged, can`t access product or without queue item: show icon from the saved chapter
        if (CustomerHelper.isLogged()
            && CustomerSystemService.canAccessProduct(product).canAccess
            && downloadQueueItem != null
        ) {
            // False means the queue state has settled the indicator; NOT_ON_QUEUE sets it back to
            // true, so a chapter that is not queued still shows as downloaded when its saved
            // record says so.
            canUpdateByState = false
            downloadQueueItem.let { queueItem ->
                when (queueItem.state) {
                    DownloadStateEnum.NOT_ON_QUEUE -> canUpdateByState = true
                    // ON_QUEUE, DOWNLOADING and PROCESSING all show the stop control, so the user
                    // can cancel at any of these stages.
                    DownloadStateEnum.ON_QUEUE -> {
                        hideAllViews(holder)
                        if (holder.clStopDownload != null) {
                            holder.clStopDownload!!.visibility = View.VISIBLE
                        }
                    }

                    // A finished download shows the success icon, whose click in ChapterViewHolder
                    // offers file removal.
                    DownloadStateEnum.DOWNLOADED -> {
                        hideAllViews(holder)
                        if (holder.ivDownloadSuccess != null) {
                            holder.ivDownloadSuccess!!.visibility = View.VISIBLE
                        }

                    }

                    DownloadStateEnum.DOWNLOADING -> {
                        hideAllViews(holder)
                        if (holder.clStopDownload != null) {
                            holder.clStopDownload!!.visibility = View.VISIBLE
                        }
                    }

                    // A failed download shows the add button again so the user can retry.
                    DownloadStateEnum.ERROR -> {
                        hideAllViews(holder)
                        if (holder.btAddToQueue != null) {
                            holder.btAddToQueue!!.visibility = View.VISIBLE
                        }
                    }

                    DownloadStateEnum.PROCESSING -> {
                        hideAllViews(holder)
                        if (holder.clStopDownload != null) {
                            holder.clStopDownload!!.visibility = View.VISIBLE
                        }

                    }
                    else -> {
                        // other states keep the current views
                    }
                }
            }
        }
        // Fallback from the saved chapter record: downloaded shows the success icon; anything
        // else, including no record at all, shows the add button.
        if (canUpdateByState) {
            hideAllViews(holder)
            val myProductChapter: MyProductChapter? =
                MyProductChapterRepository.findByChapterId(chapter.chapterId)
            if (myProductChapter != null && myProductChapter.downloaded) {
                if (holder.ivDownloadSuccess != null) {
                    holder.ivDownloadSuccess!!.visibility = View.VISIBLE
                }
            } else {
                if (holder.btAddToQueue != null) {
                    holder.btAddToQueue!!.visibility = View.VISIBLE
                }
            }
        }

        // exceptions of hide
        if (AppUtil.hideDownloadOption(product)) {
            // Runs after both paths above, so for products where downloads are hidden it overrides
            // whatever indicator was just chosen.
            hideAllViews(holder)
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each control's space, so the row layout stays the same
     * whichever indicator is revealed next.
     */
    private fun hideAllViews(holder: ChapterViewHolder) {
        if (holder.btAddToQueue != null) {
            holder.btAddToQueue!!.visibility = View.INVISIBLE
        }
        if (holder.clStopDownload != null) {
            holder.clStopDownload!!.visibility = View.INVISIBLE
        }
        if (holder.ivDownloadSuccess != null) {
            holder.ivDownloadSuccess!!.visibility = View.INVISIBLE
        }
    }

    /**
     * update text on view
     *
     * @param chapter
     */
    private fun handleText(chapter: ProductChapter, holder: ChapterViewHolder, state: DownloadQueueItem?) {

        //region TOP HEADER VIEW
        holder.tvChapterTitle?.text = chapter.title
        // Using the title as the content description gives accessibility services the chapter
        // title.
        holder.tvChapterTitle?.contentDescription = chapter.title

        // Short date format for the default locale.
        val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT)
        if (dateFormat is SimpleDateFormat && chapter.pubDate != null) {
            // Widens a two-digit year: a pattern "M/d/yy" becomes "M/d/yyyy", so a date shown as
            // 3/5/24 is shown as 3/5/2024. The date text is only set when the formatter is a
            // SimpleDateFormat and pubDate exists.
            val pattern = dateFormat.toPattern().replace("yy", "yyyy")
            dateFormat.applyPattern(pattern)
            dateFormat.format(chapter.pubDate)

            holder.tvChapterDate?.text = dateFormat.format(chapter.pubDate)
        }
        // The title color comes from the current theme on every bind, so a theme change shows up
        // on rows as they are rebound.
        holder.tvChapterTitle?.setTextColor(
            Kite.color.get(
                Application.instance.appData.currentTheme.productDetailsChapterTextColor
            )
        )

        // set synopsis
        val synopsis = chapter.synopsis
        // tvReadLess is set INVISIBLE on both branches, so a bind never leaves it visible.
        if (synopsis != null && synopsis.isNotEmpty()) {
            //synopsis info on text view
            holder.tvChapterSynopsis?.visibility = View.VISIBLE
            holder.tvReadLess?.visibility = View.INVISIBLE
            // FROM_HTML_MODE_LEGACY exists only from API 24 (N); older devices use the
            // single-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.tvChapterSynopsis?.text =
                    Html.fromHtml(chapter.synopsis, Html.FROM_HTML_MODE_LEGACY)
            } else {
                holder.tvChapterSynopsis?.text = Html.fromHtml(chapter.synopsis)
            }
        } else {
            // A chapter without a synopsis collapses the synopsis view and sets a normal title
            // typeface.
            holder.tvChapterSynopsis?.visibility = View.GONE
            holder.tvReadLess?.visibility = View.INVISIBLE
            holder.tvChapterTitle?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }

        // set cover image
        if (chapter.coverImage != null && chapter.coverImage!!.isNotEmpty()) {
            // A cover shows the image with a play overlay and hides the standalone play icon; the
            // else branch below does the reverse.
            holder.ivChapterCover?.visibility = View.VISIBLE
            holder.ivChapterCoverPlay?.visibility = View.VISIBLE
            holder.ivChapterCoverPlayWithoutImage?.visibility = View.GONE
            var coverUrl: String
            // Compares catalogType with "podcast" directly, while the row click handler uses
            // ProductHelper.isPodcastType(product).
            val isPodcastType = (product.catalogType == "podcast")
            var imagePlaceholder: Int
            // Podcast covers are requested at a square size from resources and shown at 80 by 80
            // dp.
            if (isPodcastType) {
                imagePlaceholder = R.drawable.ic_product_podcast_placeholder
                val coverSize = Kite.dimension.get(R.dimen.cover_square_image_size2).toInt()
                coverUrl = AppUtil.getImageUrlFromNameAndSize(
                    product.catalogId,
                    product.catalogType,
                    chapter.coverImage,
                    coverSize
                )
                val layoutParams = holder.ivChapterCover?.layoutParams
                layoutParams?.width =
                    UIUtil.convertDpToPixel(context, 80f).toInt()
                layoutParams?.height =
                    UIUtil.convertDpToPixel(context, 80f).toInt()
                holder.ivChapterCover?.let { cover ->
                    val loader: ImageLoader = Coil.imageLoader(cover.context)
                    val builder = ImageRequest.Builder(cover.context).data(coverUrl).target(cover)
                    builder.error(UIUtil.drawableColorChange(imagePlaceholder, R.color.grey_800))
                    builder.placeholder(UIUtil.drawableColorChange(imagePlaceholder, R.color.grey_800))
                    loader.enqueue(builder.build())
                }
            } else {
                // Other covers are requested at the rectangular width and height from resources
                // and shown at 80 by 120 dp, a 2:3 portrait box.
                imagePlaceholder = R.drawable.ic_product_placeholder
                val coverWidth =
                    Kite.dimension.get(R.dimen.cover_rectangular_image_width).toInt()
                val coverHeight =
                    Kite.dimension.get(R.dimen.cover_rectangular_image_height).toInt()
                coverUrl = AppUtil.getImageUrlFromNameAndSize(
                    product.catalogId,
                    product.catalogType,
                    chapter.coverImage,
                    coverWidth,
                    coverHeight
                )
                val layoutParams = holder.ivChapterCover?.layoutParams
                layoutParams?.width =
                    UIUtil.convertDpToPixel(context, 80f).toInt()
                layoutParams?.height =
                    UIUtil.convertDpToPixel(context, 120f).toInt()
            }

            // Coil loads coverUrl into the cover using the shared loader for the view's context.
            // The placeholder and error image are the type's placeholder drawable tinted grey_800.
            holder.ivChapterCover?.let { cover ->
                val loader: ImageLoader = Coil.imageLoader(cover.context)
                val builder = ImageRequest.Builder(cover.context).data(coverUrl).target(cover)
                builder.error(UIUtil.drawableColorChange(imagePlaceholder, R.color.grey_800))
                builder.placeholder(UIUtil.drawableColorChange(imagePlaceholder, R.color.grey_800))
                loader.enqueue(builder.build())
            }
        } else {
            // Without a cover, the cover and its overlay are GONE and the standalone play icon
            // takes their place.
            holder.ivChapterCover?.visibility = View.GONE
            holder.ivChapterCoverPlay?.visibility = View.GONE
            holder.ivChapterCoverPlayWithoutImage?.visibility = View.VISIBLE
        }

        // Repaints the stop button's ring with 2 on every bind, so a recycled holder never shows
        // an earlier row's progress. The DOWNLOADING branch below then repaints it with real
        // progress. The !! means every chapter layout must contain btStopDownload.
        UtilKotlin.paintCircleImage(
            holder.btStopDownload!!,
            2,
            R.color.grey_600,
            context
        )
        //endregion

        //region BOTTOM HEADER VIEW
        // set download state info
        var isNullOrFailedStateType = state == null
        // ON_QUEUE shows the queued text, or the waiting-for-wifi text when downloads are not
        // allowed on any network. PROCESSING and ERROR leave the info line alone. DOWNLOADING only
        // repaints the ring with state.progress. Every other state, such as DOWNLOADED or
        // NOT_ON_QUEUE, is handled like a missing item and falls through to the duration display
        // below.
        if (!isNullOrFailedStateType) {
            if (state!!.state == DownloadStateEnum.ON_QUEUE) {
                if (Utils.canDownloadOnAnyNetwork()) {
                    holder.tvChapterInfo?.setText(R.string.my_product_chapter_state_type_on_queue)
                } else {
                    holder.tvChapterInfo?.setText(R.string.waiting_for_wifi)
                }
            } else if (state.state == DownloadStateEnum.PROCESSING) {
                // set nothing
            } else if (state.state == DownloadStateEnum.DOWNLOADING) {
                UtilKotlin.paintCircleImage(
                    holder.btStopDownload!!,
                    state.progress,
                    R.color.grey_600,
                    context
                )
            } else if (state.state == DownloadStateEnum.ERROR) {
                // set nothing
            } else {
                isNullOrFailedStateType = true
            }
        }
        // set duration
        if (isNullOrFailedStateType) {
            // A podcast with a pubDate shows its duration through UIUtil.getFormattedDuration. A
            // podcast without a pubDate takes the clock-timestamp branch like any other product.
            if (ProductHelper.isPodcastType(product) && chapter.pubDate != null) {
                if (chapter.duration > 0) {
                    val duration = chapter.duration
                    val formattedDuration = UIUtil.getFormattedDuration(duration)
                    holder.tvChapterInfo?.text = formattedDuration
                    // Computed but not shown; only the duration text is placed on the view.
                    val formattedDate: String =
                        DateFormat.getDateInstance(DateFormat.LONG).format(chapter.pubDate)
                    holder.tvChapterInfo?.visibility = View.VISIBLE
                } else {
                    holder.tvChapterInfo?.visibility = View.INVISIBLE
                }
            } else {
                // duration is multiplied by 1000 before formatting. For example, 3900 gives
                // 3,900,000 passed to the formatter. A duration of 0 or less hides the info line
                // but keeps its space.
                if (chapter.duration > 0) {
                    val mTimestampString = AppUtil.toClockTimestampInSecondsFormatHourMinute(
                        chapter.duration * 1000
                    )
                    holder.tvChapterInfo?.text = mTimestampString
                    holder.tvChapterInfo?.visibility = View.VISIBLE
                } else {
                    holder.tvChapterInfo?.visibility = View.INVISIBLE
                }
            }
        }
        //endregion
    }

    /**
     * Shows the remove-download dialog for this item; the lambda given to it calls removeFiles.
     */
    private fun showRemoveFilesDialog(productDetailsDataItem: ProductDetailsDataItem) {
        UIUtil.showDoubleChoiceAlertSimpleWithoutMessage(context,
            Kite.string.get(R.string.remove_this_download),
            Kite.string.get(R.string.confirm_remove),
            Kite.string.get(R.string.remove),
            Kite.string.get(R.string.dont_remove),
            {
                removeFiles(productDetailsDataItem)
            })
    }

    /**
     * A null item does nothing. The chapter's queue item is looked up before the coroutine starts
     * so the events below can carry its id and engine. The !! on chapter throws if the item has no
     * chapter.
     */
    private fun removeFiles(productDetailsDataItem: ProductDetailsDataItem?) {
        if (productDetailsDataItem == null) {
            return
        }

        val downloadQueueItem: DownloadQueueItem = DownloadQueueSystemService.getByCatalogItem(
            product.catalogId, product.catalogType,
            productDetailsDataItem.chapter!!.chapterId,
            myProductListId, product.engine
        )
        // The progress dialog stays up until the coroutine below hides it on Main.
        UIUtil.showProgressDialog(
            context,
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_progress_processing),
            false
        )
        // Playback of this chapter is stopped first, before its files are removed. A chapter-level
        // NOT_ON_QUEUE event is posted next. Then the product-level entry is re-read with sub-item
        // 0 and list id 0, and its current state is posted, so product-wide views update. Only
        // after that is the dialog hidden.
        launch(Dispatchers.IO) {
            PlayerSystemService.stopIfListenChapter(
                product.catalogType, product.catalogId,
                productDetailsDataItem.chapter!!.chapterId
            )
            MyProductSystemService.removeFilesByProductAndChapter(
                product, productDetailsDataItem
                    .chapter
            )
            EventBus.getDefault().post(
                EventDownloadQueueItemStateChangedByCatalogIdAndChapterId(
                    DownloadStateEnum.NOT_ON_QUEUE, downloadQueueItem
                )
            )

            // Built from the chapter item's itemId, itemType and engine, so it refers to the same
            // product but not to any one chapter.
            val updatedDownloadQueueItem = DownloadQueueSystemService.getByCatalogItem(
                downloadQueueItem.itemId, downloadQueueItem.itemType, 0, 0,
                downloadQueueItem.engine
            )
            EventBus.getDefault().post(
                EventDownloadQueueItemStateChangedByCatalogId(
                    updatedDownloadQueueItem.state, updatedDownloadQueueItem
                )
            )
            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()
            }
        }

    }


    /**
     * Inner class, so its handlers read the adapter's current listData, product and listener at
     * click time rather than values copied when the holder was created.
     */
    inner class ChapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Every view is nullable because findViewById returns null for ids missing from the
         * inflated layout, and the three chapter layouts differ.
         */
        val tvChapterDate: TextView? = itemView.findViewById(R.id.tvChapterDate)
        val tvChapterTitle: TextView? = itemView.findViewById(R.id.tvChapterTitle)
        val tvChapterInfo: TextView? = itemView.findViewById(R.id.tvChapterInfo)

        val btAddToQueue: ImageView? = itemView.findViewById(R.id.btAddToQueue)
        val btStopDownload: ImageView? = itemView.findViewById(R.id.btStopDownload)
        val clStopDownload: ConstraintLayout? = itemView.findViewById(R.id.clStopDownload)

        val ivDownloadSuccess: ImageView? = itemView.findViewById(R.id.ivDownloadSuccess)

        val tvChapterSynopsis: TextView? = itemView.findViewById(R.id.tvChapterSynopsis)
        val tvReadLess: TextView? = itemView.findViewById(R.id.tvReadLess)
        var ivChapterCover: ImageView? = itemView.findViewById(R.id.ivChapterCover)
        val ivChapterCoverPlay: ImageView? = itemView.findViewById(R.id.ivChapterCoverPlay)

        val ivChapterCoverPlayWithoutImage: ImageView? =
            itemView.findViewById(R.id.ivChapterCoverPlayWithoutImage)

        val viewImage: View? = itemView.findViewById(R.id.viewImage)

        /**
         * Runs once per holder. The handlers set here are not reattached on bind, so they work out
         * the row from absoluteAdapterPosition at click time.
         */
        init {
            btAddToQueue?.contentDescription = Kite.string
                .get(R.string.accessibility_button_download)
            btStopDownload?.contentDescription = Kite.string
                .get(R.string.accessibility_button_Stop_download)

            // The position check rejects NO_POSITION, and the size check guards against a list
            // replaced by setListData since the last bind.
            ivDownloadSuccess?.setOnClickListener {
                if (listData != null && absoluteAdapterPosition != RecyclerView.NO_POSITION
                    && absoluteAdapterPosition < listData!!.size
                ) {
                    showRemoveFilesDialog(listData!!.get(absoluteAdapterPosition))
                }
            }
            // The cover opens the player only when the customer can access the product; otherwise
            // the tap is ignored.
            ivChapterCover?.setOnClickListener { v ->
                val customerCanAccess = CustomerSystemService.canAccessProduct(product).canAccess
                if (customerCanAccess) {
                    openPlayerProduct(v, absoluteAdapterPosition)
                }
            }

            // Returns early for a null list or NO_POSITION. Podcasts go to the podcast action with
            // this row's chapter. For uplay products, the denied-access flag together with an
            // unpurchased catalogId only logs. Otherwise a chapter whose synopsis and cover both
            // equal "" opens the player directly when access is allowed, and any other chapter
            // goes to the uplay action.
            itemView.setOnClickListener { v ->
                val listData = this@ProductDetailsChapterListAdapter.listData
                    ?: return@setOnClickListener
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                if (ProductHelper.isPodcastType(product)) {
                    AppUtil.processProductPodcastAction(
                        context, product,
                        listData.get(absoluteAdapterPosition).chapter, refScreen,
                        null, myProductListId, absoluteAdapterPosition
                    )
                } else if (UtilKotlin.isUPlayType(product)) {
                    if (EnvironmentUtil.showDeniedAccessDialog() &&
                        !ApplicationCore.shared().customer.purchasedLicenses.contains(product.catalogId)
                    ) {
                        Logger.d("[ProductDetailsChapterListAdapter: showDeniedAccessDialog] User don`t have access to the product")
                    } else {
                        if (listData[absoluteAdapterPosition].chapter?.synopsis == ""
                            && listData.get(absoluteAdapterPosition)
                                .chapter?.coverImage == ""
                        ) {
                            val customerCanAccess =
                                CustomerSystemService.canAccessProduct(product).canAccess
                            if (customerCanAccess) {
                                openPlayerProduct(v, absoluteAdapterPosition)
                            }
                        } else {
                            AppUtil.processProductUplayAction(
                                context, product,
                                listData.get(absoluteAdapterPosition).chapter, refScreen,
                                null, myProductListId, absoluteAdapterPosition
                            )
                        }
                    }
                } else {
                    // Other products need access. Without it, the denied-access flag only logs; if
                    // that flag is off, the subscription flag opens the pricing page. Either way
                    // the handler stops there.
                    val customerCanAccess = CustomerSystemService.canAccessProduct(product).canAccess
                    if (!customerCanAccess) {
                        if (EnvironmentUtil.showDeniedAccessDialog()) {
                            Logger.d("[ProductDetailsChapterListAdapter: showDeniedAccessDialog] User don`t have access to the product")
                        } else if (EnvironmentUtil.showSubscriptionIfCannotAccessProduct()) {
                            AppUtil.goToSubscription(
                                context, product,
                                ReferenceAction("product-chapter", "pricing-page"),
                                refScreenForSubscription
                            )
                        }
                        return@setOnClickListener
                    }
                    // Same open sequence as openPlayerProduct, but with its own reference action
                    // and the position read at click time.
                    val hasAccess = CustomerHelper.needUsePreview(product)
                    AppUtil.openProduct(
                        context, product, absoluteAdapterPosition, hasAccess, myProductListId,
                        true, "Chapter",
                        ReferenceAction("chapter", "capítulo"),
                        refScreen,
                        null,
                        ReferenceAction("product-chapter", "pricing-page"),
                        refScreenForSubscription, null
                    )
                    if (listener != null && !hasAccess) {
                        listener?.onClick(v, absoluteAdapterPosition)
                    }
                }
            }

            // The long click is consumed (true) only when a listener is set and the position is
            // valid. Otherwise false lets the system treat the press as not handled.
            itemView.setOnLongClickListener { v ->
                if (listener != null) {
                    val position = absoluteAdapterPosition
                    if (position == RecyclerView.NO_POSITION) {
                        return@setOnLongClickListener false
                    }
                    listener?.onLongClick(v, position)
                    true
                } else {
                    false
                }
            }
        }
    }

    /**
     * These three layouts are the only ones onCreateViewHolder inflates.
     */
    private fun getLayoutForChapter(): Int {
        return R.layout.list_item_product_details_chapter
    }

    private fun getLayoutForChapterImage(): Int {
        return R.layout.list_item_product_details_chapter_image
    }

    private fun getLayoutForChapterPodcast(): Int {
        return R.layout.list_item_product_details_chapter_podcast
    }
}
