/*
 * Binds a category title row; each setter does nothing when the layout has no tvTitle view.
 */
package br.com.brisatia.ubookapp.ui.viewholder

import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R

/**
 * The title of a category in a product list.
 */
class CategoryTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)

    fun setTitle(title: String) {
        tvTitle?.text = title
    }

    /**
     * The size in sp.
     */
    fun setTextSize(size: Int) {
        tvTitle?.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
    }

    fun setPaddingLeft(px: Int) {
        // Only the left padding, in pixels, is replaced; top, right and bottom are read from the
        // view and kept.
        tvTitle?.apply { setPadding(px, paddingTop, paddingRight, paddingBottom) }
    }
}
