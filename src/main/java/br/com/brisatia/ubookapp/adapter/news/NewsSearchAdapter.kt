/*
 * Shows news items found by a search in a RecyclerView and forwards each row's taps to a listener
 * set by the host. Each bind first applies the current theme's colors, then fills in the title,
 * channel, favorite state and audio duration from the item and the repositories. Taps are resolved
 * against the adapter position at click time, so the listener gets the live item plus a list of
 * neighbouring items for paging or playback. While attached to a RecyclerView, the adapter listens
 * on the default EventBus and rebinds every row when an EventUpdateNewsItemList event arrives.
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
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.NewsChannelIcons
import br.com.brisatia.ubookapp.event.EventUpdateNewsItemList
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.OnSingleClickListener
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.NewsItem
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.NewsChannelRepository

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A null list is treated as empty; searchTerms is kept but not read by any of the code shown here.
 */
class NewsSearchAdapter(
        private val context: Context,
        private var newsItemList: ArrayList<NewsItem>?,
        private val searchTerms: String?
) : RecyclerView.Adapter<NewsSearchAdapter.ViewHolder>() {

    /**
     * Must be set before rows are bound: rows bound while this is null get no click handlers until
     * they are bound again.
     */
    var listener: NewsSearchAdapterListener? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_news_item, parent, false))
    }

    /**
     * setupTheme runs first and installs the favorite checkbox's checked-change listener, so
     * setting isChecked later in this method recolors the box through that listener as well.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        setupTheme(holder)

        // Safe to unwrap because binding only asks for positions below getItemCount, which is 0
        // when the list is null.
        val item = newsItemList!![position]
        val channel = NewsChannelRepository.findByNewsChannelId(item.newsChannelId)

        holder.tvNewsTitle?.text = item.title
        holder.tvChannelTitle?.text = channel.name
        holder.ivChannelIcon?.setImageResource(NewsChannelIcons.getChannelIconRes(channel.icon))

        // The image and card views are always hidden in search results.
        holder.ivNews?.visibility = View.GONE
        holder.cvNews?.visibility = View.GONE

        if (!EnvironmentUtil.canReadContent()) {
            holder.btRead?.visibility = View.GONE
        }

        if (!EnvironmentUtil.canShareContent()) {
            holder.btShare?.visibility = View.GONE
        }

        if (listener != null) {
            // Listening hands over a copy of the list from the clicked row to the end, so playback
            // can continue through the later results.
            val onClickListener = View.OnClickListener { v ->
                val list: ArrayList<NewsItem> = ArrayList(newsItemList!!.subList(holder.absoluteAdapterPosition, newsItemList!!.size))
                listener?.onListenClick(v, item, list)
            }

            if (EnvironmentUtil.canShowNewsDetails()) {
                // With details enabled, a row tap opens the item with up to 20 surrounding items;
                // otherwise it behaves like the listen button.
                holder.itemView.setOnClickListener { v -> listener?.onItemClick(v, newsItemList!![holder.absoluteAdapterPosition], getNewsAround(holder.absoluteAdapterPosition)) }
            } else {
                holder.itemView.setOnClickListener(onClickListener)
            }

            holder.cbFavorite?.setOnClickListener { v ->
                listener?.onFavoriteClick(v, newsItemList!![holder.absoluteAdapterPosition])
            }

            holder.btHear?.setOnClickListener(onClickListener)
            holder.tvAudioTime?.setOnClickListener(onClickListener)

            holder.btRead?.setOnClickListener { v ->
                listener?.onReadClick(v, newsItemList!![holder.absoluteAdapterPosition], getNewsAround(holder.absoluteAdapterPosition))
            }

            holder.btShare?.setOnClickListener { v ->
                listener?.onShareClick(v, newsItemList!![holder.absoluteAdapterPosition])
            }

            holder.btShare?.setColorFilter(Kite.color.get(Application.instance.appData.currentTheme.newsItemButtonColor).toInt())
            holder.btRead?.setColorFilter(Kite.color.get(Application.instance.appData.currentTheme.newsItemButtonColor).toInt())
            holder.btHear?.setColorFilter(Kite.color.get(Application.instance.appData.currentTheme.newsItemButtonColor).toInt())
        }

        // The favorite state is read from the repository on every bind, so recycled rows never
        // keep a previous item's checked state.
        holder.cbFavorite?.let {
            val isFavorite = MyNewsItemRepository.hasByNewsItemId(item.newsItemId)

            it.isChecked = isFavorite

            UIUtil.setCompoundButtonStateColor(
                it,
                if (isFavorite)
                    Application.instance.appData.currentTheme.newsItemCheckedButtonColor
                else
                    Application.instance.appData.currentTheme.newsItemButtonColor
            )
        }

        val itemAudioVisibility = when (item.hasAudio) {
            true -> View.VISIBLE
            else -> {
                View.GONE
            }
        }

        holder.tvAudioTime?.visibility = itemAudioVisibility
        holder.btHear?.visibility = itemAudioVisibility

        if (item.hasAudio) {
            val duration = item.duration
            // With 60 seconds or more, whole minutes are shown (125 gives "2 min"); below that,
            // the raw duration is followed by the localized seconds label.
            val tvDurationText = when (true) {
                (duration >= 60) -> "${(duration.toInt() / 60)} min"
                else -> "$duration ${Kite.string.get(R.string.news_item_seconds)}"
            }

            holder.tvAudioTime?.text = tvDurationText
        }
    }

    /**
     * Builds a window around position by adding one item before and one after in each loop pass
     * until it holds limit items, keeping list order. With a list of 30 and position 2, pass two
     * adds index 0, and later passes only add at the end, giving indices 0 to 19. With 5 items and
     * position 4, the window grows backwards to indices 0 to 4.
     */
    private fun getNewsAround(position: Int): ArrayList<NewsItem> {
        val newsAround = ArrayList<NewsItem>()

        newsAround.add(newsItemList!![position])

        // Below 20 items the window is the whole list (itemCount equals its size), which is what
        // lets the loop end.
        val limit = if (newsItemList!!.size < 20) itemCount else 20

        var i = 0
        var j = 0

        while (newsAround.size < limit) {
            i -= 1
            j += 1

            try {
                // Indexes before 0 or past the end make ArrayList.get throw, and the exception is
                // swallowed so only the other side keeps growing.
                newsAround.add(0, newsItemList!![position + i])
            } catch (e: Exception) {
                // no item before this index
            }

            try {
                newsAround.add(newsItemList!![position + j])
            } catch (e: Exception) {
                // no item after this index
            }
        }

        return newsAround
    }

    /**
     * Reads all colors from the current theme on every bind, so a theme change appears as rows are
     * rebound.
     */
    private fun setupTheme(viewHolder: ViewHolder) {
        viewHolder.ivChannelIcon?.let {
            it.setColorFilter(Kite.color.get(Application.instance.appData.currentTheme.newsItemChannelColor).toInt())
        }
        viewHolder.tvChannelTitle?.let {
            it.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.newsItemChannelColor).toInt())
        }
        viewHolder.tvNewsTitle?.let {
            it.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.newsItemTitleTextColor).toInt())
        }

        viewHolder.btShare?.drawable?.let {
            it.colorFilter = PorterDuffColorFilter(
                Kite.color.get(Application.instance.appData.currentTheme.newsItemButtonColor).toInt(),
                PorterDuff.Mode.MULTIPLY
            )
        }
        viewHolder.btRead?.drawable?.colorFilter = PorterDuffColorFilter(
            Kite.color.get(Application.instance.appData.currentTheme.newsItemButtonColor).toInt(),
            PorterDuff.Mode.MULTIPLY
        )
        viewHolder.btHear?.drawable?.colorFilter = PorterDuffColorFilter(
            Kite.color.get(Application.instance.appData.currentTheme.newsItemButtonColor).toInt(),
            PorterDuff.Mode.MULTIPLY
        )
        viewHolder.btShare?.drawable?.colorFilter = PorterDuffColorFilter(
            Kite.color.get(Application.instance.appData.currentTheme.newsItemButtonColor).toInt(),
            PorterDuff.Mode.MULTIPLY
        )

        viewHolder.tvAudioTime?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.newsItemButtonColor).toInt())
        viewHolder.divider?.setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.listDividerColor))

        // Keeps the checkbox color in step with user toggles, not just with the state set during
        // bind.
        viewHolder.cbFavorite?.setOnCheckedChangeListener { button, isChecked ->
            val color = if (isChecked)
                Application.instance.appData.currentTheme.newsItemCheckedButtonColor
            else
                Application.instance.appData.currentTheme.newsItemButtonColor

            UIUtil.setCompoundButtonStateColor(button, color)
        }

        // The search bar views exist only if the inflated layout has them. The field is made
        // non-focusable so a tap opens the search screen instead of the keyboard.
        viewHolder.edQuery?.let { it.isFocusable = false }

        val onClickListener = object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // Opens the search screen with an empty query, whichever search-bar view was
                // tapped.
                AppUtil.goToNewsSearchFragment(context, "")
            }
        }

        viewHolder.edQuery?.setOnClickListener(onClickListener)
        viewHolder.queryContainer?.setOnClickListener(onClickListener)

        viewHolder.btSearch?.setOnClickListener(onClickListener)
        // The clear button is always hidden, since this bar takes no input of its own.
        viewHolder.btClear?.visibility = View.GONE

        viewHolder.edQuery?.setTextColor(Kite.color.get(R.color.red_A100).toInt())
        viewHolder.edQuery?.setHintTextColor(Kite.color.get(Application.instance.appData.currentTheme.searchTextColor).toInt())

        viewHolder.btSearch?.drawable?.colorFilter = PorterDuffColorFilter(
            Kite.color.get(Application.instance.appData.currentTheme.searchTextColor).toInt(),
            PorterDuff.Mode.SRC_IN
        )
        viewHolder.btClear?.drawable?.colorFilter = PorterDuffColorFilter(
            Kite.color.get(Application.instance.appData.currentTheme.searchTextColor).toInt(),
            PorterDuff.Mode.SRC_IN
        )

        viewHolder.queryContainer?.background?.colorFilter = PorterDuffColorFilter(
            Kite.color.get(Application.instance.appData.currentTheme.searchBackgroundColor).toInt(),
            PorterDuff.Mode.SRC_IN
        )
    }

    /**
     * A null list counts as zero items, so no row gets bound.
     */
    override fun getItemCount(): Int = newsItemList?.size ?: 0

    /**
     * Replaces the whole list and redraws every row; passing null empties the adapter.
     */
    fun updateData(values: ArrayList<NewsItem>?) {
        newsItemList = values
        notifyDataSetChanged()
    }

    /**
     * Runs on the main thread and passes in the same list, so every row is rebound and favorite
     * checkboxes are reloaded from the repository.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventFavoriteNews(event: EventUpdateNewsItemList) {
        updateData(newsItemList)
    }

    /**
     * Click callbacks for a row. The newsAround and newsItemList arguments are new lists built for
     * each click.
     */
    interface NewsSearchAdapterListener {
        fun onItemClick(v: View, newsItem: NewsItem, newsAround: ArrayList<NewsItem>)
        fun onListenClick(v: View, newsItem: NewsItem, newsItemList: ArrayList<NewsItem>)
        fun onReadClick(v: View, newsItem: NewsItem, newsAround: ArrayList<NewsItem>)
        fun onShareClick(v: View, newsItem: NewsItem)
        fun onFavoriteClick(v: View, newsItem: NewsItem)
    }

    /**
     * Every view reference may be null because findViewById returns null when the layout has no
     * view with that id, which is why each use goes through ?.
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

        val edQuery: AppCompatAutoCompleteTextView? = itemView.findViewById(R.id.edQuery)
        val queryContainer: LinearLayout? = itemView.findViewById(R.id.queryContainer)
        val btSearch: ImageButton? = itemView.findViewById(R.id.btSearch)
        val btClear: ImageButton? = itemView.findViewById(R.id.btClear)
    }
}
