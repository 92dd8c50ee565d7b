/*
 * Shows one button per KidsNumberPad entry, labelled with the text form of its typeOfButton. Each
 * ViewHolder listens to its own button and forwards taps to the optional listener with the
 * holder's absolute adapter position, leaving the caller to map that position back to the list.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.KidsNumberPad

import com.cioccarellia.kite.Kite

class KidsDialogNumberPadAdapter(private val context: Context, private val kidsNumberPadList: ArrayList<KidsNumberPad>) : RecyclerView.Adapter<KidsDialogNumberPadAdapter.ViewHolder>() {

    /**
     * While null, taps on the pad are ignored.
     */
    private var listener: OnItemClickListener? = null

    fun setListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : ViewHolder{
        val view = LayoutInflater.from(parent.context).inflate(R.layout.kids_number_pad, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder (holder: ViewHolder, position: Int) {
        val kidsProfile = kidsNumberPadList[position]
        holder.numberPad?.text = kidsProfile.typeOfButton.toString()

        // The accessibility text counts from one: position 0 fills the format string with "1".
        val description = String.format(Kite.string.get(R.string.accessibility_kids_loadable_image_buttons_for_my_product_numberpad_button), (position + 1).toString())
        holder.numberPad?.contentDescription = description
    }

    override fun getItemCount(): Int = kidsNumberPadList.size

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var numberPad: Button? = itemView.findViewById(R.id.numberPad)

        init {
            numberPad?.setOnClickListener(this)
        }
        override fun onClick(v: View) {
            // absoluteAdapterPosition is RecyclerView.NO_POSITION (-1) when the holder is no
            // longer bound to an adapter, and it is passed on unchanged.
            listener?.onItemClick(v, absoluteAdapterPosition)
        }

    }
}
