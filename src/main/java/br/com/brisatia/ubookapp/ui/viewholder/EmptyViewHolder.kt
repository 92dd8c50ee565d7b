package br.com.brisatia.ubookapp.ui.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * A row that shows nothing (R.layout.empty_view_holder), keeping a list's positions.
 */
class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
