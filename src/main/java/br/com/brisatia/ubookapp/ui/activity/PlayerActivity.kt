/*
 * Hands the list id extra to PlayerFragment when BaseActivity builds the screen. The key string
 * must be the same in newIntent and in the read.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.PlayerFragment

/**
 * The player screen (PlayerFragment). Opened with newIntent(context, listId) (the list the playing
 * item belongs to) or with a plain intent (list 0).
 */
class PlayerActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment = PlayerFragment.newInstance(intent.getLongExtra("listId", 0L))

    companion object {
        fun newIntent(context: Context, listId: Long): Intent =
            Intent(context, PlayerActivity::class.java).putExtra("listId", listId)
    }
}
