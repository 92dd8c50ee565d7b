/*
 * A three-second CountDownTimer that ignores its one-second ticks and, on finish, saves the
 * bookmark with the given id through the player fragment and dismisses the dialog.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.app.Dialog
import android.os.CountDownTimer

import br.com.brisatia.ubookapp.utils.UIUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BookmarkSaveTimer(
        private val fragment: PlayerFragment,
        private val dialog: Dialog,
        private val bookmarkId: Long
) : CountDownTimer(3000, 1000) {

    override fun onFinish() {
        // The save is launched on IO and not awaited, so the dialog closes at once without waiting
        // for it.
        fragment.launch(Dispatchers.IO) {
            fragment.addNewBookmarkOnFinish(bookmarkId)
        }
        UIUtil.dismissDialog(dialog)
    }

    override fun onTick(millisUntilFinished: Long) {
        // Not used.
    }
}
