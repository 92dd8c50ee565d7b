/*
 * Shows a product's chapters as RecyclerView rows, each with a title, a duration and date line, an
 * HTML synopsis, an optional rounded cover loaded with Coil, and a download control.
 * onBindViewHolder fills in the text and the cover, then calls chapterHolder. chapterHolder looks
 * up the chapter's download queue entry for this product and listId and hands it to
 * updateForState, which picks the indicator icon, then to handleText, which may replace the info
 * line with a queue status, and then to handleSetOnClickListener, which wires the start and stop
 * actions. Subclasses can change the colors, the layout and the context through the open hooks.
 * Each ViewHolder reads those hooks once, when it is created.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.listener.ChapterListListener
import br.com.brisatia.ubookapp.listener.DownloadSystemServiceDownloadListener
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils

import coil.Coil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation

import com.cioccarellia.kite.Kite
import com.brisatia.domain.DownloadQueueItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.repository.MyProductChapterRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService

import java.text.DateFormat

/**
 * productChapterList may be null, in which case the list shows no rows. listId scopes both the
 * queue lookups and the downloads. The five reference values are passed unchanged to
 * DownloadSystemService.download.
 */
open class ChapterListAdapter(
        private val context: Context?,
        private val product: Product,
        private val productChapterList: ArrayList<ProductChapter>?,
        private val listId: Long,
        private val refAction: ReferenceAction?,
        private val refScreen: ReferenceScreen?,
        private val refSearch: ReferenceSearch?,
        private val refActionForSubscription: ReferenceAction?,
        private val refScreenForSubscription: ReferenceScreen?
) : RecyclerView.Adapter<ChapterListAdapter.ViewHolder>() {
    /**
     * While this is null, row taps are ignored and long presses report that they were not handled.
     */
    private var listener: ChapterListListener? = null

    /**
     * The click lambdas read this field when a tap happens, so a listener set after rows exist
     * still receives their events.
     */
    fun setListener(listener: ChapterListListener?) {
        this.listener = listener
    }

    /**
     * findViewById returns null when the layout from getItemLayout has no such id, so these fields
     * are nullable and most uses go through safe calls.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var btAddToQueue: ImageView? = itemView.findViewById(R.id.btAddToQueue)
        internal var btStopDownload: ImageView? = itemView.findViewById(R.id.btStopDownload)
        internal var clStopDownload: ConstraintLayout? = itemView.findViewById(R.id.clStopDownload)
        internal var ivDownloadSuccess: ImageView? = itemView.findViewById(R.id.ivDownloadSuccess)
        internal var tvChapterTitle: TextView? = itemView.findViewById(R.id.tvChapterTitle)
        internal var tvChapterInfo: TextView? = itemView.findViewById(R.id.tvChapterInfo)
        internal var tvChapterSynopsis: TextView? = itemView.findViewById(R.id.tvChapterSynopsis)
        internal var ivChapterCover: ImageView? = itemView.findViewById(R.id.ivChapterCover)

        /**
         * Runs once for each holder, so the colors, accessibility labels and tints set here are
         * never applied again on bind.
         */
        init {
            tvChapterTitle?.setTextColor(getTvTitleColor())
            tvChapterInfo?.setTextColor(getTvInfoColor())
            tvChapterSynopsis?.setTextColor(getTvSynopsisColor())

            btAddToQueue?.contentDescription = Kite.string[R.string.accessibility_button_download]
            btStopDownload?.contentDescription = Kite.string[R.string.accessibility_button_Stop_download]


            // SRC_ATOP paints the hook color only over the drawable's opaque pixels, which keeps
            // the icon's shape.
            btAddToQueue?.drawable?.colorFilter = PorterDuffColorFilter(getBtAddToQueueColor(), PorterDuff.Mode.SRC_ATOP)
            btStopDownload?.drawable?.colorFilter = PorterDuffColorFilter(getBtStopDownloadQueueColor(), PorterDuff.Mode.SRC_ATOP)

            // The position is read at tap time, so it reflects any inserts or removals made since
            // the row was bound.
            itemView.setOnClickListener { v ->
                listener?.onClick(v, absoluteAdapterPosition)
            }
            // Returning false leaves the long press unconsumed. It does so when there is no
            // listener or no valid position.
            itemView.setOnLongClickListener { v ->
                if (listener == null) {
                    return@setOnLongClickListener false
                }
                val adapterPosition = absoluteAdapterPosition

                // NO_POSITION is reported when the item has been removed or the holder is no
                // longer tied to the adapter.
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return@setOnLongClickListener false
                }
                listener?.onLongClick(v, adapterPosition)
                return@setOnLongClickListener true
            }

        }


    }

    /**
     * Open hook for the context. Its result is dereferenced with !! for cover corner radii,
     * progress painting, downloads and stops, so it must not be null when rows are bound or
     * tapped.
     */
    protected open fun getContext(): Context? {
        return context;
    }


    /**
     * attachToRoot is false because RecyclerView attaches the row itself, but passing the parent
     * still lets the layout's params be resolved.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(getItemLayout(), parent, false)
        return ViewHolder(view)
    }

    /**
     * position always lies within productChapterList, because getItemCount returns 0 when the list
     * is null and no row is bound then.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val chapter: ProductChapter = productChapterList!![position]

        holder.tvChapterTitle?.setText(chapter.title)

        // The chapter's duration is multiplied by 1000 before formatting, so a value of 90 reaches
        // the helper as 90000.
        val duration: String = AppUtil.toClockTimestampInSecondsFormatHourMinute((chapter.duration) * 1000)

        // This text is provisional. chapterHolder runs later in this method and its handleText
        // either overwrites the line or hides it. A missing pubDate leaves an empty string in the
        // date slot.
        holder.tvChapterInfo?.setText(
                java.lang.String.format(Kite.string[R.string.duration_composite],
                        duration,
                        chapter.pubDate?.let { DateFormat.getDateInstance(DateFormat.LONG).format(it) } ?: ""
                )
        )

        // Rows are recycled, so visibility is set in both branches. A null or empty synopsis uses
        // GONE, which removes the view's space.
        if ((chapter.synopsis?.length ?: 0) > 0) {
            holder.tvChapterSynopsis?.visibility = View.VISIBLE
            // From API 24 Html.fromHtml takes a flags argument. FROM_HTML_MODE_LEGACY keeps the
            // parsing of the older one-argument form used below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.tvChapterSynopsis?.setText(
                        Html.fromHtml(chapter.synopsis, Html.FROM_HTML_MODE_LEGACY)
                )
            } else {
                holder.tvChapterSynopsis?.setText(
                        Html.fromHtml(chapter.synopsis)
                )
            }

        } else {
            holder.tvChapterSynopsis?.visibility = View.GONE
        }
        var diensionCoverImage: Int
        var urlImage: String
        // Podcasts ask for a square image and other products for a rectangle. In both cases the
        // URL requests the full dimension, and on phones only the view is halved.
        if ((chapter.coverImage?.length ?: 0) > 0) {
            holder.ivChapterCover?.visibility = View.VISIBLE
            var isTable: Boolean = Application.instance.appData.isTablet

            val coverSquareImageSize: Int
            val coverRectangularImageWidth: Int

            if (ProductHelper.isPodcastType(product)) {
                coverSquareImageSize = Kite.dimension.get(R.dimen.cover_square_image_size)
                        .toInt()

                urlImage = AppUtil.getImageUrlFromNameAndSize(
                        product.catalogId, product.catalogType, chapter.coverImage,
                        coverSquareImageSize)

                // getDimensionPixelOffset truncates the dimension to whole pixels. This radius
                // feeds RoundedCornersTransformation further down.
                diensionCoverImage = getContext()!!.resources.getDimensionPixelOffset(R.dimen.chapter_cover_image_rounded_corner_for_podcast)
                // On a phone the view uses half of the dimension, and integer division drops any
                // remainder: 151 px becomes 75 px per side.
                var layoutParams = holder.ivChapterCover?.layoutParams
                if (isTable) {
                    layoutParams?.height = Kite.dimension[R.dimen.cover_square_image_size].toInt()
                    layoutParams?.width = Kite.dimension[R.dimen.cover_square_image_size].toInt()
                    // The params are assigned back because setLayoutParams requests a new layout.
                    // Changing the object alone would not resize the view.
                    holder.ivChapterCover?.layoutParams = layoutParams
                } else {
                    layoutParams?.height = Kite.dimension[R.dimen.cover_square_image_size].toInt() / 2
                    layoutParams?.width = Kite.dimension[R.dimen.cover_square_image_size].toInt() / 2
                    holder.ivChapterCover?.layoutParams = layoutParams
                }

            } else {
                coverRectangularImageWidth = Kite.dimension.get(R.dimen.cover_rectangular_image_width)
                        .toInt()

                val coverRectangularImageHeight = Kite.dimension.get(R.dimen.cover_rectangular_image_height)
                        .toInt()

                urlImage = AppUtil.getImageUrlFromNameAndSize(
                        product.catalogId, product.catalogType, chapter.coverImage,
                        coverRectangularImageWidth, coverRectangularImageHeight)

                // Rectangular covers use a separate corner radius resource from podcast covers.
                diensionCoverImage = getContext()!!.resources.getDimensionPixelOffset(R.dimen.chapter_cover_image_rounded_corner)
                var layoutParams = holder.ivChapterCover?.layoutParams
                if (isTable) {
                    layoutParams?.height = Kite.dimension[R.dimen.cover_rectangular_image_height].toInt()
                    layoutParams?.width = Kite.dimension[R.dimen.cover_rectangular_image_width].toInt()
                    holder.ivChapterCover?.layoutParams = layoutParams
                } else {
                    layoutParams?.height = Kite.dimension[R.dimen.cover_rectangular_image_height].toInt() / 2
                    layoutParams?.width = Kite.dimension[R.dimen.cover_rectangular_image_width].toInt() / 2
                    holder.ivChapterCover?.layoutParams = layoutParams
                }
            }

            // Loads the image asynchronously into the view. The same grey placeholder shows while
            // the request runs and again if it fails.
            holder.ivChapterCover?.let { imageView ->
                val loader = Coil.imageLoader(imageView.context)
                val builder = ImageRequest.Builder(imageView.context)
                    .data(urlImage)
                    .target(imageView)
                builder.placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                builder.error(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                builder.transformations(RoundedCornersTransformation(diensionCoverImage.toFloat()))
                loader.enqueue(builder.build())

            }
            // Both branches end in chapterHolder, so the download state is applied whether or not
            // a cover exists.
            chapterHolder(holder, position)

        } else {
            // Without a cover the view is GONE, so the text can use its space.
            holder.ivChapterCover?.visibility = View.GONE
            chapterHolder(holder, position)
        }
    }

    /**
     * The queue entry is keyed by catalog id and type, chapter id, listId and engine, and may be
     * null. The order of the calls matters: the visibility is settled first, then the text that
     * overwrites onBindViewHolder's provisional info, then the click handlers.
     */
    private fun chapterHolder(holder: ViewHolder, position: Int) {
        val chapter: ProductChapter = productChapterList!![position]
        val state: DownloadQueueItem? = DownloadQueueSystemService
                .getByCatalogItem(
                        product.catalogId,
                        product.catalogType,
                        chapter.chapterId,
                        listId,
                        product.engine
                )
        updateForState(state, chapter, holder)
        handleText(chapter, holder, state)
        handleSetOnClickListener(chapter, holder)

    }

    /**
     * Chooses which of the three indicators is visible: the add button, the stop control or the
     * success icon. The queue state is consulted only for a logged-in customer who can access the
     * product. Otherwise, or with a null state, the stored download flag decides.
     */
    private fun updateForState(state: DownloadQueueItem?, chapter: ProductChapter?, holder: ViewHolder?) {
        if (chapter == null || holder == null) {
            return
        }

        var hideStateSectionViews: Boolean = true;

        if (CustomerHelper.isLogged() && CustomerSystemService.canAccessProduct(product).canAccess && state != null) {
            // Downloading, processing and queued show the stop control. Downloaded shows the
            // success icon. Error and partial show the add button again so the download can be
            // retried.
            when (state.getState()) {
                DownloadStateEnum.DOWNLOADING -> {
                    hideAllViews(holder)
                    holder.clStopDownload?.visibility = View.VISIBLE
                    hideStateSectionViews = false;
                }

                DownloadStateEnum.PROCESSING -> {
                    hideAllViews(holder)
                    holder.clStopDownload?.visibility = View.VISIBLE
                    hideStateSectionViews = false;
                }

                DownloadStateEnum.DOWNLOADED -> {
                    hideAllViews(holder)
                    holder.ivDownloadSuccess?.visibility = View.VISIBLE
                    hideStateSectionViews = false;
                }

                DownloadStateEnum.ON_QUEUE -> {
                    hideAllViews(holder)
                    holder.clStopDownload?.visibility = View.VISIBLE
                    hideStateSectionViews = false;
                }

                DownloadStateEnum.ERROR, DownloadStateEnum.DOWNLOADED_PARTIAL -> {
                    hideAllViews(holder)
                    holder.btAddToQueue?.visibility = View.VISIBLE
                    hideStateSectionViews = false;
                }

                // NOT_ON_QUEUE leaves the flag true, so the stored download record decides.
                DownloadStateEnum.NOT_ON_QUEUE -> {

                }

                else -> {
                    // Any other state clears the flag without touching the views, so the row keeps
                    // the indicator visibility it already had.
                    hideStateSectionViews = false;
                }
            }
        }

        // No queue state applies: fall back to the chapter's stored download flag
        if (hideStateSectionViews) {
            // All indicators are reset first so a recycled row shows only one. The stored record
            // is looked up by chapterId alone.
            hideAllViews(holder)
            val namedResource = MyProductChapterRepository.findByChapterId(chapter.chapterId)

            if (namedResource != null && namedResource.downloaded) {
                holder.ivDownloadSuccess?.visibility = View.VISIBLE
            } else {
                holder.btAddToQueue?.visibility = View.VISIBLE
            }

        }
    }


    /**
     * Renders the title from HTML, replacing the plain text set in onBindViewHolder, and sets the
     * info line. The accessibility description receives the raw title string.
     */
    private fun handleText(
            item: ProductChapter,
            holder: ViewHolder,
            state: DownloadQueueItem?
    ) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.tvChapterTitle?.setText(Html.fromHtml(item.title, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
        } else {
            holder.tvChapterTitle?.setText(Html.fromHtml(item.title), TextView.BufferType.SPANNABLE)
        }

        holder.tvChapterTitle?.setContentDescription(item.title)

        var useDefaultText: Boolean = true

        // Unlike updateForState, this does not check login or access, so status text appears
        // whenever a queue entry exists.
        if (state != null) {
            when {
                state.state == DownloadStateEnum.ON_QUEUE -> {
                    useDefaultText = false

                    // Queued and processing entries show a waiting-for-Wi-Fi message when
                    // Utils.canDownloadOnAnyNetwork is false.
                    if (Utils.canDownloadOnAnyNetwork()) {
                        holder.tvChapterInfo?.setText(R.string.my_product_chapter_state_type_on_queue)
                    } else {
                        holder.tvChapterInfo?.setText(R.string.waiting_for_wifi)
                    }
                }

                state.state == DownloadStateEnum.PROCESSING -> {
                    useDefaultText = false

                    if (Utils.canDownloadOnAnyNetwork()) {
                        holder.tvChapterInfo?.setText(R.string.my_product_chapter_state_type_download_initializing)
                    } else {
                        holder.tvChapterInfo?.setText(R.string.waiting_for_wifi)
                    }
                }

                // The progress is passed as a string, so 42 becomes "42" in the format.
                // paintCircleImage also draws that progress onto the stop button, which must exist
                // because it is dereferenced with !!.
                state.state == DownloadStateEnum.DOWNLOADING -> {
                    useDefaultText = false

                    holder.tvChapterInfo?.setText(
                            Kite.string[R.string.my_product_chapter_state_type_downloading,
                                    "" + state.progress]
                    )

                    UtilKotlin.paintCircleImage(
                            holder.btStopDownload!!,
                            state.progress,
                            R.color.grey_600,
                            getContext()!!
                    )
                }

                // A missing error message is replaced by an empty string in the format.
                state.state == DownloadStateEnum.ERROR -> {
                    useDefaultText = false

                    holder.tvChapterInfo?.setText(
                            Kite.string[R.string.my_product_chapter_state_type_error,
                                    state.errorMessage ?: ""]
                    )
                }

            }

        }

        // Downloaded, partial, not-queued and null states reach here. A podcast with a pubDate
        // shows the duration plus a long date, and everything else shows the duration only.
        if (useDefaultText) {
            if (ProductHelper.isPodcastType(product) && item.pubDate != null) {
                // With a zero or negative duration the info line becomes INVISIBLE and keeps its
                // height. VISIBLE is set again otherwise because recycled rows may have been
                // hidden.
                if (item.duration > 0) {
                    val duration: String = AppUtil.toClockTimestampInSecondsFormatHourMinute((item.duration) * 1000)
                    val pubDate = item.pubDate!!
                    val formattedDate: String = DateFormat.getDateInstance(DateFormat.LONG).format(pubDate)

                    holder.tvChapterInfo?.setText(
                            java.lang.String.format(Kite.string[R.string.duration_composite],
                                    duration,
                                    DateFormat.getDateInstance(DateFormat.LONG).format(pubDate)
                            )
                    )
                    holder.tvChapterInfo?.visibility = View.VISIBLE
                } else {
                    holder.tvChapterInfo?.visibility = View.INVISIBLE
                }
            } else {
                if (item.duration > 0) {
                    val duration: String = AppUtil.toClockTimestampInSecondsFormatHourMinute((item.duration) * 1000)
                    holder.tvChapterInfo?.setText(
                            java.lang.String.format(Kite.string[R.string.duration],
                                    duration
                            )
                    )
                    holder.tvChapterInfo?.visibility = View.VISIBLE
                } else {
                    holder.tvChapterInfo?.visibility = View.INVISIBLE
                }
            }
        }

    }

    /**
     * Replaces both listeners on every bind, so each recycled row acts on the chapter it currently
     * shows.
     */
    private fun handleSetOnClickListener(
            chapter: ProductChapter,
            holder: ViewHolder,
    ) {

        holder.btAddToQueue?.setOnClickListener {
            // Starts a download tagged "Chapter" for this listId. The callbacks are empty, so
            // nothing here reacts to the result, and the row changes only when it is bound again.
            DownloadSystemService.download(
                    getContext()!!,
                    product,
                    chapter.chapterId,
                    "Chapter",
                    listId,
                    refAction,
                    refScreen,
                    refSearch,
                    refActionForSubscription,
                    refScreenForSubscription,
                    object : DownloadSystemServiceDownloadListener {
                        override fun onError() {

                        }

                        override fun onSuccess() {

                        }
                    })
        }
        // A second lookup with the same key as in chapterHolder. queueId is captured at bind time,
        // so a stop targets the queue entry that existed when the row was bound.
        val itemQueue = DownloadQueueSystemService
                .getByCatalogItem(
                        product.catalogId, product.catalogType, chapter.chapterId, listId, product.engine
                )
        val queueId = itemQueue.id

        holder.clStopDownload?.setOnClickListener {
            DownloadBackgroundService.actionStop(getContext()!!, queueId)
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each indicator's space, so the row does not reflow when the
     * indicators swap.
     */
    private fun hideAllViews(holder: ViewHolder) {
        holder.btAddToQueue?.visibility = View.INVISIBLE
        holder.clStopDownload?.visibility = View.INVISIBLE
        holder.ivDownloadSuccess?.visibility = View.INVISIBLE
    }

    /**
     * A null list reports 0 rows, so onBindViewHolder never dereferences it.
     */
    override fun getItemCount(): Int {
        return productChapterList?.size ?: 0
    }

    /**
     * This and the color hooks below are read in the ViewHolder's init. An override or a theme
     * change affects only holders created afterwards.
     */
    protected open fun getTvTitleColor(): Int {
        return Kite.color[Application.instance.appData.currentTheme.textColor]
    }

    protected open fun getTvInfoColor(): Int {
        return Kite.color[R.color.grey_500]
    }

    protected open fun getTvSynopsisColor(): Int {
        return Kite.color[R.color.grey_500]
    }

    protected open fun getBtAddToQueueColor(): Int {
        return Kite.color[R.color.grey_500]
    }

    protected open fun getBtStopDownloadQueueColor(): Int {
        return Kite.color[R.color.grey_500]
    }

    protected open fun getIvDownloadSuccessColor(): Int {
        return Kite.color[R.color.green_600]
    }

    /**
     * Open layout hook. A replacement layout may omit views, because their lookups become null,
     * but it needs btStopDownload for downloading rows.
     */
    protected open fun getItemLayout(): Int {
        return R.layout.list_item_chapter
    }

}
