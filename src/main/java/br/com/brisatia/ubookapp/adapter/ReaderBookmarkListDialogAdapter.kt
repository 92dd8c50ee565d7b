/*
 * Lists a reader's bookmarks in a dialog, with each row's text built by AppUtil from the
 * bookmark's data. Clicks on the row or its delete button report the holder's current adapter
 * position to the listener. setBookmarkList only swaps the reference and sends no change
 * notification, so the caller must notify the adapter afterwards.
 */
package br.com.brisatia.ubookapp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.AppUtil

import com.brisatia.domain.LocalBookmark

class ReaderBookmarkListDialogAdapter(private var bookmarkList: ArrayList<LocalBookmark>?) :
    RecyclerView.Adapter<ReaderBookmarkListDialogAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onDeleteItemClick(view: View, position: Int)
        fun onItemClick(view: View, position: Int)
    }

    /**
     * Read at click time, so it can be assigned after holders are created.
     */
    var listener: ReaderBookmarkListDialogAdapter.OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_bookmark_dialog,
                parent, false)

        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bookmarkObj = bookmarkList?.get(position)

        if (bookmarkObj != null) {
            holder.tvBookmarkTitle?.text = AppUtil.getReaderBookmarkDescription(bookmarkObj.data)
        }
    }

    /**
     * The list must be non-null whenever the RecyclerView asks for the count, or !! throws.
     */
    override fun getItemCount() = bookmarkList!!.size

    fun setBookmarkList(bookmarkList: ArrayList<LocalBookmark>) {
        this.bookmarkList = bookmarkList
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Label do título do bookmark
         */
        var tvBookmarkTitle: TextView? = null

        /**
         * Botão para excluir um bookmark
         */
        var btDelete: ImageButton? = null

        /**
         * Handlers are attached once per holder, not on each bind. The position is not checked, so
         * a click during a pending update can deliver RecyclerView.NO_POSITION (-1).
         */
        init {
            tvBookmarkTitle = itemView.findViewById(R.id.tvTitle)
            btDelete = itemView.findViewById(R.id.btDelete)

            // Callback de clique no view do item
            itemView.setOnClickListener {
                // Pegamos a posição do bookmark
                val position = absoluteAdapterPosition
                listener?.onItemClick(it, position)
            }

            btDelete?.setOnClickListener {
                // Pegamos a posição do bookmark
                val position = absoluteAdapterPosition
                listener?.onDeleteItemClick(it, position)
            }
        }
    }
}
