/*
 * Maps each DialogOptions entry to a row with its icon and title, and reports taps to a
 * PlayerOptionsListener by adapter position. The caller must index the same list it passed in to
 * know which option was chosen.
 */
package br.com.brisatia.ubookapp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.DialogOptions

/**
 * The rows of the player's options dialog (PlayerOptionsDialogFragment): icon and label; a tap
 * reports the row's position.
 */
class PlayerOptionsDialogAdapter(private val options: ArrayList<DialogOptions>) :
    RecyclerView.Adapter<PlayerOptionsDialogAdapter.ViewHolder>() {

    /**
     * Stays null until setListener is called, so a tap before then does nothing.
     */
    private var listener: PlayerOptionsListener? = null

    interface PlayerOptionsListener {
        fun onItemClick(v: View, position: Int)
    }

    fun setListener(listener: PlayerOptionsListener?) {
        this.listener = listener
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivOptionIcon: ImageView = itemView.findViewById(R.id.ivOptionIcon)
        val tvOptionTitle: TextView = itemView.findViewById(R.id.tvOptionTitle)

        init {
            // Taps on a row that is being removed or rebound (NO_POSITION) are ignored.
            itemView.setOnClickListener { v ->
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) listener?.onItemClick(v, bindingAdapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_player_option, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val option = options[position]
        // option.icon is used as a drawable resource id.
        holder.ivOptionIcon.setImageResource(option.icon)
        holder.tvOptionTitle.text = option.title
    }

    override fun getItemCount(): Int = options.size
}
