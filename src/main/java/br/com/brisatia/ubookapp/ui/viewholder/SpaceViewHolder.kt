package br.com.brisatia.ubookapp.ui.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * A blank row of a given height.
 */
class SpaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun setSpace(px: Int) {
        // Sets the height in pixels on the existing layout params and assigns them back, which
        // makes the view lay out again.
        itemView.layoutParams = itemView.layoutParams.apply { height = px }
    }
}
