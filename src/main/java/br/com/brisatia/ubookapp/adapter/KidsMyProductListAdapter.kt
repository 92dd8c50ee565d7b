/*
 * Subclasses MyProductListAdapter and changes only setupTheme, so binding, data and clicks come
 * from the parent.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context

import br.com.brisatia.ubookapp.R

import com.cioccarellia.kite.Kite

import com.brisatia.domain.MyProduct

/**
 * The kids list's products: the customer's list adapter, its cards on the kids background.
 */
class KidsMyProductListAdapter(
    context: Context,
    myProductList: ArrayList<MyProduct>?,
    layoutForItem: Int,
    listId: Long
) : MyProductListAdapter(context, myProductList, layoutForItem, listId) {

    override fun setupTheme(holder: ViewHolder, downloaded: Boolean) {
        super.setupTheme(holder, downloaded)
        // Runs after super.setupTheme, so this background replaces any card color the parent set;
        // when cvMyProduct is null nothing is changed.
        holder.cvMyProduct?.setCardBackgroundColor(Kite.color[R.color.kidsBackground])
    }
}
