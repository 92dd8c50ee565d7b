/*
 * A 100 ms countdown that, when it finishes, sets the given page fragment's web view to pageNumber
 * without animation, so the page jump happens after the resource has been set.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.CountDownTimer

import org.readium.r2.navigator.pager.R2EpubPageFragment

class PageTurnTimer(
    private val readerFragment: ReaderReadium2Fragment,
    private val currentFragment: R2EpubPageFragment?,
    private val pageNumber: Int
) :
    CountDownTimer(100, 1) {

    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        // The jump is skipped when readerFragment.scrollRef is true, and a null fragment also does
        // nothing.
        if (!readerFragment.scrollRef) {
            currentFragment?.webView?.setCurrentItem(pageNumber, false)
        }
    }
}
