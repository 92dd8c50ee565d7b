/*
 * Lets DiffUtil find the RecyclerView changes between two product lists, first matching rows by
 * catalog id and then comparing what each row shows.
 */
package br.com.brisatia.ubookapp.callback

import androidx.recyclerview.widget.DiffUtil

import com.brisatia.domain.Product

/**
 * The changes between two product lists: the same product is the same catalog id; its row changes
 * when its title or cover does.
 */
class ProductDiffCallback(private val oldList: ArrayList<Product>, private val newList: ArrayList<Product>) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition].catalogId == newList[newItemPosition].catalogId

    /**
     * Only title and cover are compared, so a product that differs in any other field counts as
     * unchanged and its row is not rebound.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition].title == newList[newItemPosition].title &&
            oldList[oldItemPosition].coverImage == newList[newItemPosition].coverImage
}
