/*
 * Binds a series header row; each setter does nothing when its view is missing from the layout.
 */
package br.com.brisatia.ubookapp.ui.viewholder

import android.text.Html
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R

/**
 * The head of a series' product list: its title and synopsis (HTML).
 */
class SeriesTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)
    private val tvSynopsis: TextView? = itemView.findViewById(R.id.tvSynopsis)

    fun setTitle(title: String) {
        tvTitle?.text = title
    }

    fun setSynopsis(synopsis: String) {
        // Tags become styled text rather than literal markup, and compact mode separates block
        // elements with single line breaks.
        tvSynopsis?.text = Html.fromHtml(synopsis, Html.FROM_HTML_MODE_COMPACT)
    }
}
