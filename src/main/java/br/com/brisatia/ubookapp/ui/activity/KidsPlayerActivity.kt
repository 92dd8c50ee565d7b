/*
 * Opens the player screen for a list id in BaseActivity's container, in the same way as
 * PlayerActivity. The list id travels as an intent extra, and the fragment is built from it.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.PlayerFragment
import com.brisatia.domain.Product

/**
 * The kids player: the player screen (PlayerFragment) as PlayerActivity hosts it, in the kids theme.
 * Opened for an audio item of the kids list once the player plays it (item and chapter are the
 * player's already; the screen takes the list the item belongs to).
 */
class KidsPlayerActivity : BaseActivity() {

    /**
     * A missing listId extra gives 0.
     */
    override fun getFragmentInstance(): BaseFragment = PlayerFragment.newInstance(intent.getLongExtra("listId", 0L))

    companion object {
        @Suppress("UNUSED_PARAMETER")
        fun newIntent(context: Context, product: Product, chapterIndex: Int, listId: Long): Intent =
            Intent(context, KidsPlayerActivity::class.java).putExtra("listId", listId)
    }
}
