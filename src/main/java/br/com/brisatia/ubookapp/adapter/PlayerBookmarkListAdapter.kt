/*
 * Binds each LocalBookmark to a row and looks up its chapter's title by id in the chapter list.
 * Taps on the row and on its options button go to the one BookmarkListListener given by
 * setListener, as adapter positions that index bookmarks.
 */
package br.com.brisatia.ubookapp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.Utils
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.ProductChapter

/**
 * The bookmarks of the item in the player (PlayerBookmarkListFragment): the chapter's title, the
 * time in the chapter and the notes; a tap opens the bookmark, the overflow button its options.
 */
class PlayerBookmarkListAdapter(
    private val bookmarks: ArrayList<LocalBookmark>?,
    private val chapters: ArrayList<ProductChapter>?
) : RecyclerView.Adapter<PlayerBookmarkListAdapter.ViewHolder>() {

    /**
     * Stays null until setListener is called, so taps before then are dropped.
     */
    private var listener: BookmarkListListener? = null

    interface BookmarkListListener {
        fun onItemClick(v: View, position: Int)
        fun onOverflowButtonClick(view: View, position: Int)
    }

    fun setListener(listener: BookmarkListListener?) {
        this.listener = listener
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvBookmarkChapter: TextView = itemView.findViewById(R.id.tvBookmarkChapter)
        val tvBookmarkTime: TextView = itemView.findViewById(R.id.tvBookmarkTime)
        val tvBookmarkNotes: TextView = itemView.findViewById(R.id.tvBookmarkNotes)
        val btBookmarkOptions: ImageButton = itemView.findViewById(R.id.btBookmarkOptions)

        init {
            // bindingAdapterPosition is NO_POSITION while a row is being removed or rebound, so a
            // tap then is ignored rather than reported with a stale index.
            itemView.setOnClickListener { v ->
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) listener?.onItemClick(v, bindingAdapterPosition)
            }
            btBookmarkOptions.setOnClickListener { v ->
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) listener?.onOverflowButtonClick(v, bindingAdapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_player_bookmark, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The !! holds here because getItemCount returns 0 for a null list, and then no position
        // is bound.
        val bookmark = bookmarks!![position]
        // A null chapters list, or a bookmark whose chapter id is not in it, shows an empty
        // chapter title.
        holder.tvBookmarkChapter.text = chapters?.find { it.chapterId == bookmark.chapterId }?.title ?: ""
        // time is in seconds, and multiplying by 1000L gives the milliseconds the formatter takes
        // (75 gives 75000); the Long literal makes the product a Long.
        holder.tvBookmarkTime.text = Utils.toClockTimestampInSecondsFormat(bookmark.time * 1000L)
        holder.tvBookmarkNotes.text = bookmark.notes ?: ""
        // Null or empty notes hide the view, so the row leaves no space for them.
        holder.tvBookmarkNotes.visibility = if (bookmark.notes.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    override fun getItemCount(): Int = bookmarks?.size ?: 0
}
