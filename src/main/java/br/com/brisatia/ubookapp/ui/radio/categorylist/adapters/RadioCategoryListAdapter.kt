/*
 * Shows each radio category as an image and a title, in the order of the given list, and sends a
 * tap on a row to that category's details screen.
 */
package br.com.brisatia.ubookapp.ui.radio.categorylist.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.AppUtil
import coil.load
import coil.transform.RoundedCornersTransformation
import com.brisatia.domain.RadioCategory

/**
 * The radio categories: image and title; a tap opens the category's channels.
 */
class RadioCategoryListAdapter(val list: List<RadioCategory>) : RecyclerView.Adapter<RadioCategoryListAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivCategory: ImageView = itemView.findViewById(R.id.ivCategory)
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)

        init {
            // The position is read when the row is tapped, not when it is bound, so a tap opens
            // the category the row shows at that moment.
            itemView.setOnClickListener { AppUtil.goToRadioCategoryDetails(it.context, list[absoluteAdapterPosition]) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_radio_category_title, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = list[position]
        holder.tvTitle.text = category.title
        // Coil loads the image asynchronously. The radio placeholder shows while it loads,
        // ic_no_image shows if it fails, and the corners are rounded with a 25-pixel radius.
        holder.ivCategory.load(category.image) {
            placeholder(R.drawable.ic_radio_placeholder)
            error(R.drawable.ic_no_image)
            transformations(RoundedCornersTransformation(25F))
        }
    }

    /**
     * The list is fixed when the adapter is created; a new set of categories needs a new adapter.
     */
    override fun getItemCount(): Int = list.size
}
