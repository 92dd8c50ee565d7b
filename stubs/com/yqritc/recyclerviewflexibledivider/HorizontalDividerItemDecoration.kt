// Stand-in for recyclerview-flexibledivider (com.yqritc.recyclerviewflexibledivider; not served by
// any registry): a working item decoration drawing a one-pixel line of one colour under every item
// of a vertical list but the last, built with the builder calls the app makes.
package com.yqritc.recyclerviewflexibledivider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class HorizontalDividerItemDecoration private constructor(color: Int) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (!isLast(view, parent)) outRect.set(0, 0, 0, 1)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isLast(child, parent)) continue
            val top = child.bottom.toFloat()
            c.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), top + 1, paint)
        }
    }

    private fun isLast(view: View, parent: RecyclerView): Boolean =
        parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: 0) - 1

    class Builder(private val context: Context?) {
        /**
         * Light grey is used when no colour is set, unlike the library, which falls back to the
         * theme's listDivider drawable.
         */
        private var color = Color.LTGRAY

        fun color(color: Int): Builder = apply { this.color = color }

        fun colorResId(colorId: Int): Builder = apply { color = ContextCompat.getColor(context!!, colorId) }

        fun build(): HorizontalDividerItemDecoration = HorizontalDividerItemDecoration(color)
    }
}
