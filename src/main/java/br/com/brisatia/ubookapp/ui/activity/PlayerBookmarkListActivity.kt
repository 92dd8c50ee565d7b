/*
 * Shows the bookmarks of one product in BaseActivity's container. newIntent puts the product into
 * the extras, and getFragmentInstance reads it back through ParcelableUtil.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.PlayerBookmarkListFragment
import br.com.brisatia.ubookapp.utils.ParcelableUtil
import com.brisatia.domain.Product

/**
 * The bookmarks of an item (PlayerBookmarkListFragment); a tap plays from that bookmark.
 */
class PlayerBookmarkListActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment = PlayerBookmarkListFragment.newInstance(
        ParcelableUtil.getParcelable(intent.extras, "product", Product::class.java)!!
    )

    companion object {
        fun newIntent(context: Context, product: Product): Intent =
            Intent(context, PlayerBookmarkListActivity::class.java).putExtra("product", product)
    }
}
