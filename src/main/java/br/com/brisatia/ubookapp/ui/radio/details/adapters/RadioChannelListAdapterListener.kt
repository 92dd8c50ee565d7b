/*
 * Callbacks from RadioChannelListAdapter to its host; each one names the channel by its adapter
 * position.
 */
package br.com.brisatia.ubookapp.ui.radio.details.adapters

import android.view.View
import android.widget.ImageView

/**
 * Answers of RadioChannelListAdapter: a tapped channel, and a channel image that has loaded.
 */
interface RadioChannelListAdapterListener {
    fun onOpenRadioChannelDetails(view: View, position: Int)
    fun onUpdateHeightRecyclerView(imageView: ImageView, position: Int)
}
