package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.PlayerChapterListFragment
import br.com.brisatia.ubookapp.utils.ParcelableUtil
import com.brisatia.domain.Product

/**
 * The chapters of the item in the player (PlayerChapterListFragment); a tap plays that chapter.
 */
class PlayerChapterListActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment = PlayerChapterListFragment.newInstance(
        ParcelableUtil.getParcelable(intent.extras, "product", Product::class.java)!!,
        intent.getLongExtra("listId", 0L)
    )

    companion object {
        fun newIntent(context: Context, product: Product, listId: Long): Intent =
            Intent(context, PlayerChapterListActivity::class.java)
                .putExtra("product", product)
                .putExtra("listId", listId)
    }
}
