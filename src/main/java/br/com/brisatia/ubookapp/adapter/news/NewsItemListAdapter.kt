/*
 * Shows news items as themed rows with a title, the channel's name and icon, an optional
 * Coil-loaded image, the audio length, and read, listen, share and favorite controls. Each bind
 * first reapplies theme colors in setupTheme, then fills the row from the item and the
 * repositories, and wires clicks to the optional listener. Depending on the click, the listener
 * gets one item, a window of nearby items from getNewsAround, or every item from the clicked row
 * to the end. While attached to a RecyclerView, the adapter is subscribed to the default EventBus,
 * and each EventUpdateNewsItemList event rebinds every row so favorite states are read again.
 */
package br.com.brisatia.ubookapp.adapter.news

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.NewsChannelIcons
import br.com.brisatia.ubookapp.event.EventUpdateNewsItemList
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import coil.Coil
import coil.request.ImageRequest

import com.cioccarellia.kite.Kite
import com.brisatia.domain.NewsChannel
import com.brisatia.domain.NewsItem
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.NewsChannelRepository

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewsItemListAdapter(
    private val context: Context,
    private var newsItemList: ArrayList<NewsItem>?,
    newsChannel: NewsChannel
) :
    RecyclerView.Adapter<NewsItemListAdapter.ViewHolder>() {


    /**
     * When this is null, onBindViewHolder sets no click handlers and skips the button color
     * filters, so it must be set before rows are bound, or the rows rebound afterwards, to take
     * effect.
     */
    var listener: NewsItemListAdapterListener? = null


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Subscription follows attachment, and the unregister in onDetachedFromRecyclerView is its
        // required pair, since EventBus keeps every registered subscriber referenced and rejects a
        // second register of the same object.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_news_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Holders are recycled, so every visible property is set again on each bind, and theme colors
     * follow the current theme.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        //setup custom theme
        setupTheme(holder)

        // RecyclerView only asks for positions below getItemCount, which is 0 for a null list, so
        // the list is non-null here.
        val newsItem = newsItemList!![position]
        val channel = NewsChannelRepository.findByNewsChannelId(newsItem.newsChannelId)

        if (holder.tvNewsTitle != null)
            holder.tvNewsTitle?.text = newsItem.title

        if (holder.tvChannelTitle != null)
            holder.tvChannelTitle?.text = channel.name

        if (holder.ivChannelIcon != null)
            holder.ivChannelIcon?.setImageResource(
                NewsChannelIcons.getChannelIconRes(channel.icon)
            )

        //get image conforme tamanho
        val imgSize =
            Kite.dimension.get(R.dimen.news_image_width).toInt()
        // The image URL combines the item id, the file name and the pixel width of the
        // news_image_width dimension.
        val newsImgName = AppUtil.getNewsImageUrl(
            mNewsItemId = newsItem.newsItemId,
            mNewsImageName = newsItem.imageFilename,
            imgSize = imgSize
        )

        // An empty file name hides both the image and its card, and the else branch makes both
        // visible again, which a recycled row hidden by an earlier bind needs.
        if (newsItem.imageFilename.isEmpty()) {
            holder.ivNews?.visibility = View.GONE
            holder.cvNews?.visibility = View.GONE
        } else {
            holder.ivNews?.visibility = View.VISIBLE
            holder.cvNews?.visibility = View.VISIBLE
            //definicao de cor de fundo
            holder.ivNews?.setBackgroundColor(
                Kite.color.get(Application.instance.appData.currentTheme.newsListImageBackgroundColor)
            )
            //coil
            holder.ivNews?.apply {
                val imageLoader = Coil.imageLoader(context)
                // The request targets this ImageView, and the placeholder shows both while loading
                // and on failure.
                val request = ImageRequest.Builder(context)
                    .data(newsImgName)
                    .target(this)
                    .apply {
                        placeholder(R.drawable.news_placeholder)
                        error(R.drawable.news_placeholder)
                    }
                    .build()
                imageLoader.enqueue(request)
            }
        }

        //oculta os botoes
        if (!EnvironmentUtil.canReadContent())
            holder.btRead?.visibility = View.GONE
        if (!EnvironmentUtil.canShareContent())
            holder.btShare?.visibility = View.GONE

        //eventos
        if (listener != null) {
            // Shared by the listen button, the audio time and, when details are off, the whole
            // row. It reads absoluteAdapterPosition when clicked rather than the bound position.
            // For example, with 10 items and a click on row 3, subList(3, 10) is copied into a new
            // list of 7 items.
            val clickListener = View.OnClickListener {
                val positionNews = holder.absoluteAdapterPosition
                val newsAfterMe = ArrayList(newsItemList!!.subList(positionNews, newsItemList!!.size))
                listener?.onListenClick(it, newsAfterMe)
            }

            // With details allowed, tapping the row opens the item with its surrounding window,
            // otherwise it behaves like the listen button.
            if (EnvironmentUtil.canShowNewsDetails()) {
                holder.itemView.setOnClickListener {
                    listener?.onItemClick(
                        it,
                        newsItemList!![holder.absoluteAdapterPosition],
                        getNewsAround(holder.absoluteAdapterPosition)
                    )
                }
            } else {
                holder.itemView.setOnClickListener(clickListener)
            }
            // The click is only reported, and the stored favorite state is read back from
            // MyNewsItemRepository on the next bind, for example after an EventUpdateNewsItemList.
            holder.cbFavorite?.setOnClickListener {
                listener?.onFavoriteClick(it, newsItemList!![holder.absoluteAdapterPosition])
            }
            holder.btHear?.setOnClickListener(clickListener)
            holder.tvAudioTime?.setOnClickListener(clickListener)
            holder.btRead?.setOnClickListener {
                listener?.onReadClick(
                    it,
                    newsItemList!![holder.absoluteAdapterPosition],
                    getNewsAround(holder.absoluteAdapterPosition)
                )
            }
            holder.btShare?.setOnClickListener {
                listener?.onShareClick(it, newsItemList!![holder.absoluteAdapterPosition])
            }

            //cores de botoes
            holder.btShare?.setColorFilter(
                Kite.color
                    .get(Application.instance.appData.currentTheme.newsItemButtonColor)
            )
            holder.btRead?.setColorFilter(
                Kite.color
                    .get(Application.instance.appData.currentTheme.newsItemButtonColor)
            )
            holder.btHear?.setColorFilter(
                Kite.color
                    .get(Application.instance.appData.currentTheme.newsItemButtonColor)
            )
        }

        //favorito
        holder.cbFavorite?.let { cbFavorite ->
            val isFavorite = MyNewsItemRepository.hasByNewsItemId(
                newsItem.newsItemId
            )
            // If this changes the state, it fires the checked-change listener from setupTheme,
            // which recolors the box. The explicit color call below covers the case where the
            // state did not change.
            cbFavorite.isChecked = isFavorite

            val cbColor = if (isFavorite)
                Application.instance.appData.currentTheme.newsItemCheckedButtonColor
            else
                Application.instance.appData.currentTheme.newsItemButtonColor

            UIUtil.setCompoundButtonStateColor(
                compoundButton = cbFavorite,
                color = cbColor
            )
        }

        //audio icons
        val hasAudio = !newsItem.audioUrl.isNullOrEmpty()
        // A null or empty audio URL hides both the duration text and the listen button.
        val visibility = if (hasAudio) View.VISIBLE else View.GONE

        holder.tvAudioTime?.visibility = visibility
        holder.btHear?.visibility = visibility

        //audio time
        if (hasAudio) {
            val duration = newsItem.duration
            // Values of 60 and above are shown as duration / 60 with a min suffix, for example 120
            // gives "2 min". Smaller values show the raw number followed by the news_item_seconds
            // string, for example "30 " plus that string.
            val timeStr = if (duration >= 60) "${duration / 60} min" else "$duration " + Kite.string.get(
                R.string.news_item_seconds
            )

            holder.tvAudioTime?.text = timeStr
        }
    }

    /**
     * Builds a window around position. It starts with the item itself, then adds one neighbor
     * before and one after on each pass, swallowing the index errors for neighbors that fall
     * outside the list.
     */
    private fun getNewsAround(position: Int): ArrayList<NewsItem> {
        val list = ArrayList<NewsItem>()
        list.add(newsItemList!![position])
        //add items before / after, up to 20 in total
        val iMin = if (newsItemList!!.size < 20) itemCount else 20
        var i = 0
        var j = 0
        // The size is checked only after both adds. For example, with 30 items and position 15 the
        // sizes go 1, 3, …, 19, 21, while at position 2 the earlier side runs out and later items
        // fill the list up to exactly 20.
        while (list.size < iMin) {
            i -= 1
            j += 1
            try {
                list.add(0, newsItemList!![position + i])
            } catch (e: Exception) {
            }
            try {
                list.add(newsItemList!![position + j])
            } catch (e: Exception) {
            }
        }
        return list
    }

    /**
     * Applies colors from the theme that is current at bind time to every view in the row that the
     * layout contains.
     */
    private fun setupTheme(holder: ViewHolder) {
        //cores base
        holder.ivChannelIcon?.setColorFilter(
            Kite.color
                .get(Application.instance.appData.currentTheme.newsItemChannelColor)
        )
        holder.tvChannelTitle?.setTextColor(
            Kite.color
                .get(Application.instance.appData.currentTheme.newsItemChannelColor)
        )
        holder.tvNewsTitle?.setTextColor(
            Kite.color
                .get(Application.instance.appData.currentTheme.newsItemTitleTextColor)
        )

        //cores de botoes
        holder.btShare?.drawable?.colorFilter = PorterDuffColorFilter(
            Kite.color
                .get(Application.instance.appData.currentTheme.newsItemButtonColor),
            PorterDuff.Mode.MULTIPLY
        )
        holder.btRead?.drawable?.colorFilter = PorterDuffColorFilter(
            Kite.color
                .get(Application.instance.appData.currentTheme.newsItemButtonColor),
            PorterDuff.Mode.MULTIPLY
        )
        holder.btHear?.drawable?.colorFilter = PorterDuffColorFilter(
            Kite.color
                .get(Application.instance.appData.currentTheme.newsItemButtonColor),
            PorterDuff.Mode.MULTIPLY
        )
        holder.btShare?.drawable?.colorFilter = PorterDuffColorFilter(
            Kite.color
                .get(Application.instance.appData.currentTheme.newsItemButtonColor),
            PorterDuff.Mode.MULTIPLY
        )
        holder.tvAudioTime?.setTextColor(
            Kite.color.get(
                Application.instance.appData.currentTheme.newsItemButtonColor
            )
        )

        holder.divider?.setBackgroundColor(
            Kite.color.get(
                Application.instance.appData.currentTheme.listDividerColor
            )
        )

        //cbFavorite
        holder.cbFavorite?.let { cbFavorite ->
            cbFavorite.setOnCheckedChangeListener { compoundButton, b ->

                val color = if (b)
                    Application.instance.appData.currentTheme.newsItemCheckedButtonColor
                else
                    Application.instance.appData.currentTheme.newsItemButtonColor

                UIUtil.setCompoundButtonStateColor(
                    compoundButton = compoundButton,
                    color = color
                )
            }
        }
    }

    /**
     * Every view is nullable because findViewById returns null for an id the layout lacks, and all
     * uses go through safe calls, so absent views are simply skipped. btHear is looked up by
     * R.id.btListen.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var tvNewsTitle: TextView? = itemView.findViewById(R.id.tvNewsTitle)

        internal var ivNews: ImageView? = itemView.findViewById(R.id.ivNews)
        internal var cvNews: CardView? = itemView.findViewById(R.id.cvNews)

        internal var ivChannelIcon: ImageView? = itemView.findViewById(R.id.ivChannelIcon)
        internal var tvChannelTitle: TextView? = itemView.findViewById(R.id.tvChannelTitle)
        internal var tvAudioTime: TextView? = itemView.findViewById(R.id.tvAudioTime)

        internal var btRead: ImageButton? = itemView.findViewById(R.id.btRead)
        internal var btHear: ImageButton? = itemView.findViewById(R.id.btListen)
        internal var btShare: ImageButton? = itemView.findViewById(R.id.btShare)

        internal var cbFavorite: CheckBox? = itemView.findViewById(R.id.cbFavorite)

        internal var divider: View? = itemView.findViewById(R.id.divider)

    }

    override fun getItemCount(): Int {
        // A null list counts as empty.
        return newsItemList?.size ?: 0
    }

    /**
     * Accepts null and rebinds every row, with no per-item change notifications.
     */
    fun updateData(values: ArrayList<NewsItem>?) {
        newsItemList = values
        notifyDataSetChanged()
    }

    /**
     * onItemClick and onReadClick receive the window from getNewsAround, and onListenClick
     * receives the items from the clicked row to the end.
     */
    interface NewsItemListAdapterListener {
        fun onItemClick(v: View, newsItem: NewsItem, newsAround: ArrayList<NewsItem>)
        fun onFavoriteClick(v: View, newsItem: NewsItem)
        fun onReadClick(v: View, newsItem: NewsItem, newsAround: ArrayList<NewsItem>)
        fun onShareClick(v: View, newsItem: NewsItem)
        fun onListenClick(v: View, newsItemList: ArrayList<NewsItem>)
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, which notifyDataSetChanged requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventFavoriteNews(event: EventUpdateNewsItemList) {
        // The same list is passed back only to force a rebind, so each row reads its favorite
        // state from the repository again.
        updateData(newsItemList)
    }
}
