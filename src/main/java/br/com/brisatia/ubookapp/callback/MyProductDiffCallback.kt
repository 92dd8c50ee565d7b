/*
 * DiffUtil calls these to work out RecyclerView updates between two snapshots of owned products.
 * It pairs rows by catalog id, then checks whether each paired row must be rebound.
 */
package br.com.brisatia.ubookapp.callback

import androidx.recyclerview.widget.DiffUtil

import com.brisatia.domain.MyProduct

/**
 * The changes between two lists of the customer's products: the same item is the same catalog id;
 * its row changes when its title, cover or downloaded state does.
 */
class MyProductDiffCallback(private val oldList: ArrayList<MyProduct>, private val newList: ArrayList<MyProduct>) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition].catalogId == newList[newItemPosition].catalogId

    /**
     * Only the downloaded flag, title and cover decide a rebind. For example, the same catalogId
     * with a changed download state is true in areItemsTheSame and false here, so the row updates
     * in place.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        return old.downloaded == new.downloaded && old.product.title == new.product.title &&
            old.product.coverImage == new.product.coverImage
    }
}
