/*
 * Lists an ebook's chapters by name in a dialog, and reports a row click to the listener with the
 * holder's current adapter position. setChapterList swaps the backing list without notifying, so
 * the caller must refresh the adapter afterwards.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R

import com.brisatia.domain.EbookChapter

/**
 * The context parameter is stored but never used. Inflation uses the parent's context instead.
 */
class ReaderChapterListDialogAdapter(private val context: Context,
                                     private var chapterList: ArrayList<EbookChapter>?) :
    RecyclerView.Adapter<ReaderChapterListDialogAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    var listener: ReaderChapterListDialogAdapter.OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_chapter_dialog, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val chapterObj = this.chapterList?.get(position)

        if (chapterObj != null) {
            holder.tvChapterTitle?.text = chapterObj.name
        }
    }

    /**
     * The list must be non-null when the count is requested, or !! throws.
     */
    override fun getItemCount() = chapterList!!.size

    fun setChapterList(chapterList: ArrayList<EbookChapter>) {
        this.chapterList = chapterList
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Label do título do Chapter
         */
        val tvChapterTitle: TextView? = itemView.findViewById(R.id.tvChapter)

        /**
         * Set once per holder. An unchecked position can reach the listener as
         * RecyclerView.NO_POSITION (-1) during a pending update.
         */
        init {
            itemView.setOnClickListener {
                // Pegamos a posição do item
                val position = absoluteAdapterPosition
                listener?.onItemClick(it, position)
            }
        }
    }
}
