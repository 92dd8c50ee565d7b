/*
 * Stretches or shrinks every scroll by a settable factor before handing it to Scroller.
 */
package br.com.brisatia.ubookapp.model

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

/**
 * A pager's scroller whose scrolls last their usual duration times a factor
 * (AutoScrollViewPager slows its automatic steps with it); duration is that of the last scroll.
 */
class DurationScroller(context: Context, interpolator: Interpolator) : Scroller(context, interpolator) {

    private var scrollFactor = 1.0

    fun setScrollDurationFactor(scrollFactor: Double) {
        this.scrollFactor = scrollFactor
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        // The factor applies to scrolls started after it is set. For example, 250 ms times 2.0
        // gives 500 ms, and toInt truncates, so 333 times 0.5 gives 166 rather than 166.5.
        super.startScroll(startX, startY, dx, dy, (duration * scrollFactor).toInt())
    }
}
