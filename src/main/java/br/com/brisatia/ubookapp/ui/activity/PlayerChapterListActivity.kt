/*
 * Shows the chapter list of a product for a list id in BaseActivity's container. newIntent stores
 * both values. getFragmentInstance reads them back and picks the kids or the regular list fragment
 * from the kids-mode flag.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.PlayerChapterListFragment
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsPlayerChapterListFragment
import br.com.brisatia.ubookapp.utils.ParcelableUtil
import com.brisatia.domain.Product
import com.brisatia.helper.ApplicationDataHelper

/**
 * The chapters of the item in the player (PlayerChapterListFragment, in kids mode
 * KidsPlayerChapterListFragment); a tap plays that chapter.
 */
class PlayerChapterListActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment {
        // The product is required, and a missing listId reads as 0.
        val product = ParcelableUtil.getParcelable(intent.extras, "product", Product::class.java)!!
        val listId = intent.getLongExtra("listId", 0L)
        // In kids mode the kids player's chapter list
        return if (ApplicationDataHelper.isKidsMode()) KidsPlayerChapterListFragment.newInstance(product, listId)
        else PlayerChapterListFragment.newInstance(product, listId)
    }

    companion object {
        fun newIntent(context: Context, product: Product, listId: Long): Intent =
            Intent(context, PlayerChapterListActivity::class.java)
                .putExtra("product", product)
                .putExtra("listId", listId)
    }
}
