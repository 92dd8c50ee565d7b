/*
 * Shows each RadioChannel's thumbnail in a list item and reports taps and finished image loads to
 * a listener. Each ViewHolder builds the thumbnail URL through UtilKotlin and loads it with Coil,
 * using a tinted placeholder, an error drawable and rounded corners. A tap reports the holder's
 * adapter position, so the host looks the channel up in its own list. A successful load reports
 * the image view and position so the host can resize the RecyclerView.
 */
package br.com.brisatia.ubookapp.ui.radio.details.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.RadioImageTypeEnum
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import coil.load
import coil.transform.RoundedCornersTransformation
import com.brisatia.domain.RadioChannel

class RadioChannelListAdapter(context: Context, var list: List<RadioChannel>): RecyclerView.Adapter<RadioChannelListAdapter.ViewHolder>() {
    /**
     * bind reads this with !!, so it must stay non-null while items are bound, or binding throws a
     * NullPointerException.
     */
    var context: Context? = context
    /**
     * While this is null, taps and load callbacks are ignored.
     */
    var listener: RadioChannelListAdapterListener? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener{
        val ivCategory: ImageView = itemView.findViewById(R.id.ivCategory)

        init {
            itemView.setOnClickListener(this)
        }
        override fun onClick(view: View) {
            // The position can be RecyclerView.NO_POSITION (-1) if the holder is being removed, so
            // the receiver must check it before indexing.
            listener?.onOpenRadioChannelDetails(view, this.absoluteAdapterPosition)
        }
        fun bind(radioChannel: RadioChannel) {
            val urlImage  = UtilKotlin.getRadioImageUrl(
                radioChannel.thumbnail,
                RadioImageTypeEnum.THUMBNAIL.name,
                context!!
            )
            ivCategory.load(urlImage){
                placeholder(UIUtil.drawableColorChange(R.drawable.ic_radio_placeholder, R.color.grey_800))
                error(R.drawable.ic_no_image)
                transformations(RoundedCornersTransformation(25F))
                listener(
                    onSuccess = { _, _->
                        this@RadioChannelListAdapter.listener?.onUpdateHeightRecyclerView (ivCategory, absoluteAdapterPosition)
                    }
                )
            }
        }
    }

    /**
     * The view type is ignored because every item uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.list_item_radio_category, parent, false
                )
        )
    }
    override fun onBindViewHolder(holder:  ViewHolder, position: Int) {
        holder.bind(list[position])
    }
    override fun getItemCount(): Int = list.size

    fun update(data: List<RadioChannel>) {
        this.list = data
        // Without a diff, every visible item is rebound and its image request is made again.
        notifyDataSetChanged()
    }
}
