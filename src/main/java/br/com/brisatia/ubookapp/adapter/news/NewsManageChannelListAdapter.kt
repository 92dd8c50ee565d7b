/*
 * Shows a reorderable list of news channels, each with a follow checkbox and a notify checkbox,
 * and keeps an editable copy of every channel so the screen can later read back the user's
 * choices. The constructor and updateList copy each NewsChannel into a MutableNewsChannel.
 * Checkbox presses update that copy, write the new flag to NewsChannelRepository on the IO
 * dispatcher, and tell the listener through onMadeChange. Drag moves reorder the copy through
 * onItemMove. getChannelsForUpdate then turns the final order and flags into NewsChannelForUpdate
 * records.
 */
package br.com.brisatia.ubookapp.adapter.news

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.NewsChannelIcons
import br.com.brisatia.ubookapp.utils.SimpleItemTouchHelperCallback
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.brisatia.domain.NewsChannel
import com.brisatia.domain.NewsChannelForUpdate
import com.brisatia.repository.NewsChannelRepository
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

class NewsManageChannelListAdapter (private val context: Context, newsChannelList: ArrayList<NewsChannel>) : RecyclerView.Adapter<NewsManageChannelListAdapter.ViewHolder>(), SimpleItemTouchHelperCallback.ItemTouchHelperAdapter, CoroutineScope {

    /**
     * launch calls without an explicit dispatcher would run on the main thread; the repository
     * writes below pass Dispatchers.IO to leave it.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    /**
     * Told about each user toggle and each drag move, but not about dismissals or updateList.
     */
    var listener: NewsManageChannelListAdapterListener? = null
    /**
     * Holds the list in display order, so an item's index here is both its adapter position and
     * the basis for its reported weight.
     */
    private val mutableNewsChannelList = ArrayList<MutableNewsChannel>()

    init {
        createMutableList(newsChannelList)
    }

    /**
     * Builds the update from followed channels only, with weight taken from the index in the full
     * list plus one rather than from the stored weight field. For example, with channels [A
     * followed, B not, C followed], it returns A with weight 1 and C with weight 3, so gaps are
     * left where unfollowed channels sit.
     */
    fun getChannelsForUpdate(): ArrayList<NewsChannelForUpdate> {

        val listToReturn = ArrayList<NewsChannelForUpdate>()
        for (i in 0 until mutableNewsChannelList.count()) {
            val newsChannel = mutableNewsChannelList[i]
            if (newsChannel.following) {
                listToReturn.add(NewsChannelForUpdate(newsChannel.channelId, newsChannel.notify, i + 1))
            }
        }

        return listToReturn

    }

    /**
     * Appends to the existing list without clearing it, so callers that replace the data must
     * clear it first.
     */
    private fun createMutableList(newsChannelList: ArrayList<NewsChannel>) {
        for (newsChannel in newsChannelList) {
            val mutableNewsChannel = MutableNewsChannel()
            mutableNewsChannel.name = newsChannel.name
            mutableNewsChannel.channelId = newsChannel.newsChannelId
            mutableNewsChannel.following = newsChannel.following
            mutableNewsChannel.notify = newsChannel.notify
            mutableNewsChannel.weight = newsChannel.weight
            mutableNewsChannel.icon = newsChannel.icon
            mutableNewsChannelList.add(mutableNewsChannel)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_news_manage_channels, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val mutableNewsChannel = mutableNewsChannelList[position]
        // Requires a non-null icon on every channel, because the non-null assertion throws
        // otherwise.
        val channelIconRes = NewsChannelIcons.getChannelIconRes(mutableNewsChannel.icon!!)

        holder.tvChannelTitle?.text = mutableNewsChannel.name
        holder.ivChannel?.setImageResource(channelIconRes)

        // This assignment runs before the listeners are attached; the assignments after the
        // listeners run once they are in place.
        holder.cbNotify?.isChecked = mutableNewsChannel.notify
        holder.cbFollow?.setOnCheckedChangeListener { compoundButton, isChecked ->
            // Only persist changes that come from a user press, not from programmatic updates
            if (compoundButton.isPressed || holder.cbNotify!!.isPressed) {
                mutableNewsChannel.following = isChecked
                launch(Dispatchers.IO) {
                    NewsChannelRepository.setFollowingByNewsChannelId(mutableNewsChannel.channelId, isChecked)
                }

                // Notify cannot stay on for a channel that is no longer followed.
                if (!isChecked && holder.cbNotify!!.isChecked) {
                    holder.cbNotify?.toggle()
                }
                listener?.onMadeChange()
            }
            // The tint is updated on every change, including programmatic ones from binding or
            // from the other checkbox.
            val color = if (isChecked) {
                Application.instance.appData.currentTheme.newsManageChannelItemCheckedButtonColor
            } else {
                Application.instance.appData.currentTheme.newsManageChannelItemButtonColor
            }
            UIUtil.setCompoundButtonStateColor(compoundButton, color)
        }

        holder.cbNotify?.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (compoundButton.isPressed || holder.cbFollow!!.isPressed) {
                mutableNewsChannel.notify = isChecked
                launch(Dispatchers.IO) {
                    NewsChannelRepository.setNotifyByNewsChannelId(mutableNewsChannel.channelId, isChecked)
                }

                // Turning on notify also turns on follow, which persists following through the
                // follow listener in the same way.
                if (isChecked && !holder.cbFollow!!.isChecked) {
                    holder.cbFollow?.toggle()
                }
                listener?.onMadeChange()
            }
            val color = if (isChecked) {
                Application.instance.appData.currentTheme.newsManageChannelItemCheckedButtonColor
            } else {
                Application.instance.appData.currentTheme.newsManageChannelItemButtonColor
            }
            UIUtil.setCompoundButtonStateColor(compoundButton, color)
        }

        // Re-applies the stored flags to the recycled checkboxes now that the listeners are
        // attached. Unpressed changes only recolor here and are not written back.
        holder.cbNotify?.isChecked = mutableNewsChannel.notify
        holder.cbFollow?.isChecked = mutableNewsChannel.following

        setupTheme(holder, mutableNewsChannel)


        // Gives press feedback by tinting the row background white after 100 ms and then a second
        // color after 1000 ms, both on the main looper.
        holder.ivBackground?.setOnLongClickListener {
            val mHandler = Handler(Looper.getMainLooper())
            val delay = 100
            mHandler.postDelayed({
                holder.itemView.background?.setColorFilter(PorterDuffColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP))
            }, delay.toLong())
            mHandler.postDelayed({
                holder.itemView.background?.setColorFilter(PorterDuffColorFilter(Color.parseColor("#B1BCBE"), PorterDuff.Mode.SRC_ATOP))
            }, (delay*10).toLong())
        }
    }

    /**
     * cbNotify and cbFollow are forced non-null here, so the item layout must contain both.
     */
    private fun setupTheme(holder: ViewHolder, newsChannel: MutableNewsChannel) {
        holder.tvChannelTitle?.setTextColor(Kite.color[Application.instance.appData.currentTheme.newsManageChannelItemTitleTextColor])
        holder.ivChannel?.drawable?.setColorFilter(PorterDuffColorFilter(Kite.color[Application.instance.appData.currentTheme.newsManageChannelItemIconColor], PorterDuff.Mode.SRC_ATOP))
        holder.ivMove?.drawable?.setColorFilter(PorterDuffColorFilter(Kite.color[Application.instance.appData.currentTheme.newsManageChannelItemButtonColor], PorterDuff.Mode.SRC_ATOP))

        holder.ivBackground?.background?.setColorFilter(PorterDuffColorFilter(Kite.color[Application.instance.appData.currentTheme.newsChannelItemBackgroundColor], PorterDuff.Mode.SRC_ATOP))


        // Chooses the initial tint from the stored flag, matching the colors the checkbox
        // listeners pick for the same state.
        val notifyColor = if (newsChannel.notify) {
            Application.instance.appData.currentTheme.newsManageChannelItemCheckedButtonColor
        } else {
            Application.instance.appData.currentTheme.newsManageChannelItemButtonColor
        }
        UIUtil.setCompoundButtonStateColor(holder.cbNotify!!, notifyColor)

        val followColor = if (newsChannel.following) {
            Application.instance.appData.currentTheme.newsManageChannelItemCheckedButtonColor
        } else {
            Application.instance.appData.currentTheme.newsManageChannelItemButtonColor
        }
        UIUtil.setCompoundButtonStateColor(holder.cbFollow!!, followColor)
    }

    override fun getItemCount(): Int {
        return mutableNewsChannelList.size
    }


    /**
     * Removes the channel only from the local list. It sends no repository call and no
     * onMadeChange.
     */
    override fun onItemDismiss(position: Int) {
        mutableNewsChannelList.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Shifts the item one step at a time by adjacent swaps so the other items keep their relative
     * order. For example, moving from 1 to 3 swaps (1,2) and then (2,3), leaving the old items 2
     * and 3 at positions 1 and 2.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(mutableNewsChannelList, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(mutableNewsChannelList, i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)
        listener?.onMadeChange()
        return true
    }

    /**
     * An editable copy of one NewsChannel. The checkbox listeners change following and notify in
     * place.
     */
    inner class MutableNewsChannel {
        internal var name: String? = null
        internal var channelId: Long = 0
        internal var following: Boolean = false
        internal var icon: String? = null
        internal var notify: Boolean = false
        internal var weight: Int = 0
    }

    /**
     * Each view lookup may yield null when the id is absent, which is why the bind code uses safe
     * calls.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var tvChannelTitle: TextView? = itemView.findViewById(R.id.tvChannelTitle)
        internal var ivChannel: ImageView? = itemView.findViewById(R.id.ivChannel)
        internal var cbFollow: CheckBox? = itemView.findViewById(R.id.cbFollow)
        internal var cbNotify: CheckBox? = itemView.findViewById(R.id.cbNotify)
        internal var ivBackground: View? = itemView.findViewById(R.id.ivBackground)
        internal var ivMove: ImageView? = itemView.findViewById(R.id.ivMove)
    }

    interface NewsManageChannelListAdapterListener {

        fun onMadeChange()

    }

    /**
     * Rebuilds the whole list and redraws every row.
     */
    fun updateList(newsChannelList: ArrayList<NewsChannel>) {
        // This replaces the existing items, so calling it twice keeps only the latest entries.
        mutableNewsChannelList.clear()
        createMutableList(newsChannelList)
        notifyDataSetChanged()
    }
}
