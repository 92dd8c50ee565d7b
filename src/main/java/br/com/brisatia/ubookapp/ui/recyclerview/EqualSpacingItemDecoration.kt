/*
 * Gives each grid item offsets so that every gap, at the outer edges and between neighbours,
 * equals spacing.
 */
package br.com.brisatia.ubookapp.ui.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The same spacing (in pixels) around every item of a grid of [columns] columns: full spacing at
 * the outer edges, split between neighbours inside.
 */
class EqualSpacingItemDecoration(private val spacing: Int, private val columns: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position, such as one being removed, gets no offsets.
        if (position == RecyclerView.NO_POSITION) return
        val column = position % columns
        // For spacing 12 and 3 columns: column 0 gets left 12 and right 4, column 1 gets left 8
        // and right 8, and column 2 gets left 4 and right 12, so each inner gap adds up to 12.
        outRect.left = spacing - column * spacing / columns
        outRect.right = (column + 1) * spacing / columns
        // Only the first row gets a top offset; the bottom offset on every item spaces the rows.
        if (position < columns) outRect.top = spacing
        outRect.bottom = spacing
    }
}
