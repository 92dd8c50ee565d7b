/*
 * One adapter serves every PlayerDialogEnum type. Options show as given, except skip amounts,
 * which are put into a seconds string. For playback speed, the row that matches the saved speed is
 * marked selected. Taps go to the SpeedDialogListener as positions into dialogOptions.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.PlayerDialogEnum
import com.brisatia.helper.SharedDataHelper
import com.cioccarellia.kite.Kite

/**
 * The options of one player dialog (PlayerDialogFragment): sleep times, playback speeds or skip
 * amounts in seconds; the speed in use is highlighted. A tap
 * reports the row's position.
 */
class PlayerDialogAdapter(
    private val context: Context,
    private val dialogType: PlayerDialogEnum,
    private val dialogOptions: ArrayList<String>
) : RecyclerView.Adapter<PlayerDialogAdapter.ViewHolder>() {

    private var listener: SpeedDialogListener? = null

    interface SpeedDialogListener {
        fun onItemClick(v: View, position: Int)
    }

    fun setListener(listener: SpeedDialogListener?) {
        this.listener = listener
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvOption: TextView = itemView.findViewById(R.id.tvOption)

        init {
            // NO_POSITION means the row is being removed or rebound, so the tap is dropped.
            itemView.setOnClickListener { v ->
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) listener?.onItemClick(v, bindingAdapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_player_dialog_option, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val option = dialogOptions[position]
        holder.tvOption.text = when (dialogType) {
            // The raw option string is the format argument of R.string.player_dialog_seconds.
            PlayerDialogEnum.SKIP_REWIND -> Kite.string.get(R.string.player_dialog_seconds, option)
            else -> option
        }
        // Speed options lose a trailing "x", and a decimal comma becomes a point: "1,5x" turns
        // into "1.5" and then 1.5f, which is compared exactly with the saved speed. An option that
        // does not parse is never selected.
        holder.tvOption.isSelected = dialogType == PlayerDialogEnum.PLAYBACK_SPEED &&
            option.removeSuffix("x").replace(',', '.').toFloatOrNull() == SharedDataHelper.getPlayerSpeedValue()
    }

    override fun getItemCount(): Int = dialogOptions.size
}
