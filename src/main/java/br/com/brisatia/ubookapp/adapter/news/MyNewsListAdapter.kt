/*
 * Shows the user's saved news items in a RecyclerView, one row per item with its title, channel,
 * audio duration and actions, and hands every tap to a listener. Each bind asks
 * DownloadQueueSystemService for the item's queue state under listId, and that state decides
 * whether the download button or a progress bar shows. The loadingPositions and recentlyDownloaded
 * lists carry what earlier binds saw. notifyDownloadStateChange uses loadingPositions to choose
 * which rows to rebind. The listener must be set before rows are bound, or those rows get no click
 * handlers.
 */
package br.com.brisatia.ubookapp.adapter.news

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.NewsChannelIcons
import br.com.brisatia.ubookapp.theme.ThemeUtils
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.MyNewsItem
import com.brisatia.domain.NewsItem
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.repository.NewsChannelRepository
import com.brisatia.systemservice.DownloadQueueSystemService

/**
 * myNewsItems is changed in place by removeItem. listId is always passed together with the item id
 * to every download queue lookup.
 */
class MyNewsListAdapter(val myNewsItems: ArrayList<MyNewsItem>, private val listId: Long) :
    RecyclerView.Adapter<MyNewsListAdapter.ViewHolder>() {

    /**
     * Read at bind time. Click handlers and the first download icon are set only while this is
     * non-null, so rows bound earlier get handlers only when they are rebound.
     */
    var listener: NewsFavoriteListAdapterListener? = null

    /**
     * Positions where a bind saw the DOWNLOADED state. A position in this list gets the checked
     * icon even when myNewsItem.downloaded is false. Nothing shown here removes entries.
     */
    private val recentlyDownloaded = ArrayList<Int>()
    /**
     * Positions whose queue item was ON_QUEUE, PROCESSING or DOWNLOADING at its last bind.
     * notifyDownloadStateChange reads it to skip rebinding a row that already shows progress.
     */
    private val loadingPositions = ArrayList<Int>()

    /**
     * Each view is looked up once per holder and is null if the inflated layout has no view with
     * that id.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var tvNewsTitle: TextView? = itemView.findViewById(R.id.tvNewsTitle)

        internal var ivChannelIcon: ImageView? = itemView.findViewById(R.id.ivChannelIcon)
        internal var tvChannelTitle: TextView? = itemView.findViewById(R.id.tvChannelTitle)

        internal var tvAudioTime: TextView? = itemView.findViewById(R.id.tvAudioTime)

        internal var btRead: ImageButton? = itemView.findViewById(R.id.btRead)
        internal var btListen: ImageButton? = itemView.findViewById(R.id.btListen)
        internal var btShare: ImageButton? = itemView.findViewById(R.id.btShare)
        internal var btDelete: ImageButton? = itemView.findViewById(R.id.btDelete)
        internal var btDownload: ImageButton? = itemView.findViewById(R.id.btDownload)

        internal var pbDownload: ProgressBar? = itemView.findViewById(R.id.pbProcess)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val v: View =
            inflater.inflate(R.layout.list_item_my_news_item, parent, false)
        return ViewHolder(v)
    }

    @Suppress("CascadeIf")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val myNewsItem = myNewsItems[position]
        // The channel is looked up again on every bind to fill its name and icon.
        val newsChannel = NewsChannelRepository.findByNewsChannelId(myNewsItem.newsItem.newsChannelId)

        holder.tvNewsTitle?.text = myNewsItem.newsItem.title
        holder.tvChannelTitle?.text = newsChannel.name
        holder.ivChannelIcon?.setImageResource(NewsChannelIcons.getChannelIconRes(newsChannel.icon))

        // ACTIONS //

        if (!EnvironmentUtil.canReadContent()) {
            // These only ever hide buttons; nothing in this method sets them back to visible.
            holder.btRead?.visibility = View.GONE
        }

        if (!EnvironmentUtil.canShareContent()) {
            holder.btShare?.visibility = View.GONE
        }

        if (listener != null) {

            // With details enabled, a tap opens the item with a window of nearby items. Otherwise
            // a tap starts playback from this item.
            if (EnvironmentUtil.canShowNewsDetails()) {
                holder.itemView.setOnClickListener {
                    // Handlers read absoluteAdapterPosition at click time rather than the bound
                    // position, so they stay right after removals shift rows. The position is
                    // NO_POSITION while a row is not laid out or is being removed.
                    if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    listener?.onItemClick(it, myNewsItems[holder.absoluteAdapterPosition],
                        getNewsAround(holder.absoluteAdapterPosition))
                }
            } else {
                holder.itemView.setOnClickListener {
                    if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    val playList = ArrayList<NewsItem>()

                    // Get the news items from the current position up to the end of the list
                    myNewsItems.subList(holder.absoluteAdapterPosition, myNewsItems.size).forEach { item ->
                        playList.add(item.newsItem)
                    }

                    listener?.onListenClick(it, myNewsItems[holder.absoluteAdapterPosition], playList)
                }
            }

            holder.btDelete?.setOnClickListener {
                if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // The item is looked up again when the dialog runs the lambda, not when the dialog
                // opens.
                UIUtil.showDoubleChoiceAlertSimpleWithoutMessage(holder.itemView.context,
                    Kite.string.get(R.string.remove_this_product),
                    Kite.string.get(R.string.remove_form_my_list),
                    Kite.string.get(R.string.remove),
                    Kite.string.get(R.string.dont_remove), {
                        listener?.onDeleteClick(it, myNewsItems[holder.absoluteAdapterPosition])
                    })
            }

            holder.btListen?.setOnClickListener {
                if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener

                val fullOfMyNewsItems = ArrayList<NewsItem>()

                // Get the news items from the current position up to the end of the list
                myNewsItems.subList(holder.absoluteAdapterPosition, myNewsItems.size).forEach {
                    fullOfMyNewsItems.add(it.newsItem)
                }

                listener?.onListenClick(it, myNewsItems[holder.absoluteAdapterPosition], fullOfMyNewsItems)
            }

            holder.btRead?.setOnClickListener {
                if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                listener?.onReadClick(it, myNewsItems[holder.absoluteAdapterPosition],
                        getNewsAround(holder.absoluteAdapterPosition))
            }

            holder.btShare?.setOnClickListener {
                if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                listener?.onShareClick(it, myNewsItems[holder.absoluteAdapterPosition])
            }

            // Tints the spinner with the current theme's loading colour, multiplied over the
            // drawable.
            holder.pbDownload?.indeterminateDrawable?.colorFilter =
                PorterDuffColorFilter(
                    Kite.color.get(Application.getInstance().appData.currentTheme.loadingAnimationColor).toInt(),
                    PorterDuff.Mode.MULTIPLY)

            // PB DOWNLOADING
            holder.pbDownload?.visibility = View.GONE

            // Download button
            if (!myNewsItem.downloaded && !recentlyDownloaded.contains(position)) {
                holder.btDownload?.setImageResource(R.drawable.ic_news_download_unchecked)
            } else {
                holder.btDownload?.setImageResource(R.drawable.ic_news_download_checked)
            }

            holder.btDownload?.setOnClickListener {
                if (holder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // Taps are ignored once the queue item is DOWNLOADED. The check uses the item
                // captured at bind time, but the callback gets the item at the current position.
                if (DownloadQueueSystemService.getByNewsItem(myNewsItem.newsItemId, listId).state != DownloadStateEnum.DOWNLOADED) {
                    listener?.onDownloadClick(it, myNewsItems[holder.absoluteAdapterPosition],
                        holder.absoluteAdapterPosition)
                }
            }
        }

        ThemeUtils.applyThemeForTextViews(holder.tvNewsTitle)

        // SHOW DOWNLOAD OPTION //

        val hasAudio = myNewsItem.newsItem.audioUrl != null && myNewsItem.newsItem.audioUrl!!.isNotEmpty()

        // Queried again on every bind, so a rebind always reflects the queue's current state.
        val downloadQueueItem = DownloadQueueSystemService.getByNewsItem(myNewsItem.newsItemId, listId)

        when {

            downloadQueueItem.state == DownloadStateEnum.ON_QUEUE ||
                    downloadQueueItem.state == DownloadStateEnum.PROCESSING ||
                    downloadQueueItem.state == DownloadStateEnum.DOWNLOADING -> {

                // The check keeps each position in the list at most once.
                if (position !in loadingPositions) {
                    loadingPositions.add(position)
                }

                // While the item is queued, processing or downloading, the spinner takes the
                // download button's place.
                holder.btDownload?.visibility = View.GONE
                holder.pbDownload?.visibility = View.VISIBLE
            }

            downloadQueueItem.state == DownloadStateEnum.DOWNLOADED -> {

                if (position in loadingPositions) {
                    loadingPositions.remove(position)
                }

                holder.btDownload?.setImageResource(R.drawable.ic_news_download_checked)
                holder.btDownload?.visibility = View.VISIBLE

                holder.pbDownload?.visibility = View.GONE

                // Records the current adapter position so that later binds of this row start with
                // the checked icon.
                recentlyDownloaded += holder.absoluteAdapterPosition
            }

            downloadQueueItem.state == DownloadStateEnum.NOT_ON_QUEUE ||
                    downloadQueueItem.state == DownloadStateEnum.ERROR -> {

                if (position in loadingPositions) {
                    loadingPositions.remove(position)
                }

                holder.btDownload?.setImageResource(R.drawable.ic_news_download_unchecked)
                // A download is offered only for items with audio.
                holder.btDownload?.visibility = if (hasAudio) View.VISIBLE else View.GONE
            }

            else -> {

                // Any other state is drawn like NOT_ON_QUEUE.
                if (position in loadingPositions) {
                    loadingPositions.remove(position)
                }

                holder.btDownload?.setImageResource(R.drawable.ic_news_download_unchecked)
                holder.btDownload?.visibility = if (hasAudio) View.VISIBLE else View.GONE
            }
        }

        // The duration and the listen button show for an item with audio, whatever its download
        // state.
        holder.tvAudioTime?.visibility = if (hasAudio) View.VISIBLE else View.GONE
        holder.btListen?.visibility = if (hasAudio) View.VISIBLE else View.GONE

        if (hasAudio) {
            // Duration is taken as seconds and shown as whole minutes from 60 up, by integer
            // division. For example, 125 gives "2 min" and 45 gives "45" followed by the seconds
            // label.
            val duration = myNewsItem.newsItem.duration
            holder.itemView.context

            val tvDuration = when {

                duration >= 60 -> {
                    "${duration / 60} min"
                }

                else -> {
                    "$duration ${Kite.string.get(R.string.news_item_seconds)}"
                }
            }

            holder.tvAudioTime?.text = tvDuration
        }
    }

    /**
     * Rebinds the row of the first item with this id. A row that is DOWNLOADING and already in
     * loadingPositions is rebound only when everythingDownloaded is true, which keeps repeated
     * progress updates from redrawing it. If no item matches, nothing changes.
     */
    fun notifyDownloadStateChange(everythingDownloaded: Boolean, newsItemId: Long) {

        for (myNewsItem in myNewsItems) {

            if (myNewsItem.newsItemId != newsItemId) {
                continue
            }

            val downloadQueueItem = DownloadQueueSystemService.getByNewsItem(myNewsItem.newsItemId, listId)
            // indexOf finds the first element equal to this item.
            val position = myNewsItems.indexOf(myNewsItem)

            if (downloadQueueItem.state == DownloadStateEnum.DOWNLOADING && position in loadingPositions) {

                if (everythingDownloaded) {
                    notifyItemChanged(position)
                }

            } else {
                notifyItemChanged(position)
            }

            // Only the first matching item is handled.
            break
        }
    }

    override fun getItemCount(): Int {
        return myNewsItems.size
    }

    /**
     * The item must be in the list. Otherwise indexOf gives -1 and removeAt throws.
     */
    fun removeItem(myNewsItem: MyNewsItem) {
        val position = myNewsItems.indexOf(myNewsItem)
        myNewsItems.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Builds a window around position, alternately adding one earlier item at the front and one
     * later item at the end, until it reaches 20 items, or itemCount for lists under 20.
     * Out-of-range indices throw and are ignored. For 30 items at position 2, the window ends as
     * items 0 to 19. At position 15, both sides succeed on every step, so the window ends as items
     * 5 to 25.
     */
    private fun getNewsAround(position: Int) : ArrayList<NewsItem> {

        val newsAround = ArrayList<NewsItem>()
        // For lists under 20 the target becomes itemCount. The loop then ends once every item is
        // added, since a missing side adds nothing.
        var index = 20

        newsAround.add(myNewsItems[position].newsItem)

        if (myNewsItems.size < 20) {
            index = itemCount
        }

        // next steps backward and before steps forward from position, one each per loop pass.
        var next = 0
        var before = 0

        while (newsAround.size < index) {

            next--
            before++

            try {
                // Inserting at index 0 keeps earlier items in list order ahead of the tapped one.
                newsAround.add(0, myNewsItems[position + next].newsItem)
            } catch (e: Exception) {
            }

            try {
                newsAround.add(myNewsItems[position + before].newsItem)
            } catch (e: Exception) {
            }
        }

        return newsAround
    }

    /**
     * Every callback gets the tapped view and the item at the row's current position.
     */
    interface NewsFavoriteListAdapterListener {

        /**
         * listToPlay runs from the tapped item to the end of the list.
         */
        fun onListenClick(v: View, myNewsItem: MyNewsItem, listToPlay: ArrayList<NewsItem>)
        fun onReadClick(v: View, myNewsItem: MyNewsItem, newsAround: ArrayList<NewsItem>)
        fun onShareClick(v: View, myNewsItem: MyNewsItem)
        fun onDeleteClick(v: View, myNewsItem: MyNewsItem)
        /**
         * adapterPosition is the row's position at click time.
         */
        fun onDownloadClick(v: View, myNewsItem: MyNewsItem, adapterPosition: Int)
        fun onItemClick(v: View, myNewsItem: MyNewsItem, newsAround: ArrayList<NewsItem>)
    }
}
