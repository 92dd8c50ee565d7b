/*
 * Extends ViewPager to turn pages on a timer: a main-looper handler gets a delayed message, calls
 * scrollOnce and posts the next message, until stopAutoScroll removes the pending one. A
 * DurationScroller swapped in by reflection scales scroll speed, using the auto-scroll factor only
 * during timed steps and the swipe factor otherwise. With stopWhenTouch on, a touch down pauses
 * the chain and release resumes it.
 */
package br.com.brisatia.ubookapp.ui.viewpager

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.animation.Interpolator
import androidx.viewpager.widget.ViewPager
import br.com.brisatia.ubookapp.model.DurationScroller
import java.lang.ref.WeakReference

class AutoScrollViewPager : ViewPager {
    var isAutoScroll = false
    var stopWhenTouch = true
    private var isStopByTouch = false
    private var handler: MyHandler? = null
    private var autoScrollFactor = 1.0
    private var swipeScrollFactor = 1.0
    var interval: Long = DEFAULT_INTERVAL.toLong()
    var direction = RIGHT
        get() = if (field == 0) 0 else 1
    var isCycleScroll = true
        private set
    var slideBorderMode = 0
    var isBorderAnimationEnabled = true
        private set
    private var scroller: DurationScroller? = null

    constructor(paramContext: Context) : super(paramContext) {
        init()
    }

    constructor(paramContext: Context, paramAttributeSet: AttributeSet) : super(
        paramContext,
        paramAttributeSet
    ) {
        init()
    }

    private fun init() {
        handler = MyHandler(this)
        setViewPagerScroller()
    }

    fun startAutoScroll() {
        // If the reflection in setViewPagerScroller failed, scroller is null and auto scroll does
        // not start.
        scroller ?: return
        isAutoScroll = true
        // The first delay is interval plus the scaled scroll time; e.g. interval 1500, duration
        // 400, auto factor 2 and swipe factor 1 give 1500 + 200 = 1700 ms.
        sendScrollMessage((interval + scroller!!.duration / autoScrollFactor * swipeScrollFactor).toLong())
    }

    /**
     * Uses the given delay as is; with no scroller the handler later drops the message without
     * scrolling.
     */
    fun startAutoScroll(delayTimeInMills: Int) {
        isAutoScroll = true
        sendScrollMessage(delayTimeInMills.toLong())
    }

    fun stopAutoScroll() {
        isAutoScroll = false
        handler?.removeMessages(0)
    }

    fun setSwipeScrollDurationFactor(scrollFactor: Double) {
        swipeScrollFactor = scrollFactor
    }

    fun setAutoScrollDurationFactor(scrollFactor: Double) {
        autoScrollFactor = scrollFactor
    }

    private fun sendScrollMessage(delayTimeInMills: Long) {
        handler?.let {
            it.removeMessages(0)
            it.sendEmptyMessageDelayed(0, delayTimeInMills)
        }
    }

    // Replaces ViewPager's private scroller via reflection so the scroll duration can be scaled.
    private fun setViewPagerScroller() {
        try {
            val scroller = ViewPager::class.java.getDeclaredField("mScroller")
            scroller.setAccessible(true)
            val interpolator = ViewPager::class.java.getDeclaredField("sInterpolator")
            interpolator.setAccessible(true)
            this.scroller = DurationScroller(
                context,
                interpolator[null] as Interpolator
            )
            scroller[this] = this.scroller
            return
        } catch (e: IllegalAccessException) {
            // On failure scroller stays null, which disables timed scrolling.
            Log.e(TAG, "setViewPagerScroller: ", e)
            return
        } catch (e: NoSuchFieldException) {
            Log.e(TAG, "setViewPagerScroller: ", e)
        }
    }

    fun scrollOnce() {
        val adapter = adapter
        val i = currentItem
        val n = adapter?.count ?: -100
        // With no adapter or at most one page there is nothing to move to.
        if ((adapter == null) || (n <= 1)) return
        val item = when (direction) {
            0 -> i - 1
            else -> i + 1
        }
        // With 5 pages, going right from 4 gives 5, which jumps to 0 when cycling is on and
        // otherwise stays put; wrap jumps animate only if border animation is enabled, while
        // normal steps always animate.
        if (item < 0) {
            if (isCycleScroll) setCurrentItem(n - 1, isBorderAnimationEnabled)
        } else if ( item == n ) {
            if (isCycleScroll) setCurrentItem(0, isBorderAnimationEnabled)
        } else setCurrentItem(item, true)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val action: Int = ev.action
        if (stopWhenTouch) {
            // Down pauses auto scroll; up, cancel or outside restarts it only if the touch paused
            // it.
            if  (action == MotionEvent.ACTION_DOWN) {
                if (isAutoScroll) {
                    isStopByTouch = true
                    stopAutoScroll()
                }
            } else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL) || (action == MotionEvent.ACTION_OUTSIDE)) if (isStopByTouch) {
                isStopByTouch = false
                startAutoScroll()
            }
        }
        // The event always reaches ViewPager, so pausing never blocks swipes.
        return super.dispatchTouchEvent(ev)
    }

    fun setCycle(isCycle: Boolean) {
        isCycleScroll = isCycle
    }

    fun setBorderAnimation(isBorderAnimation: Boolean) {
        isBorderAnimationEnabled = isBorderAnimation
    }

    private class MyHandler(autoScrollViewPager: AutoScrollViewPager) :
        Handler(Looper.getMainLooper()) {

        /**
         * Weak reference so queued messages do not keep the pager alive.
         */
        private val pagerRef = WeakReference(autoScrollViewPager)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // If the pager is gone or has no scroller, nothing is rescheduled and the chain
                // ends.
                0 -> pagerRef.get()
                ?.let { pager ->
                    pager.scroller?.let { scroller ->
                        scroller.setScrollDurationFactor(pager.autoScrollFactor)
                        // The auto factor applies only to this step; the swipe factor is restored
                        // afterwards so user swipes keep their own speed.
                        pager.scrollOnce()
                        scroller.setScrollDurationFactor(pager.swipeScrollFactor)
                        pager.sendScrollMessage(pager.interval + pager.scroller!!.duration)
                    }

                }
            }
        }
    }

    companion object {
        private const val TAG = "AutoScrollViewPager"
        const val LEFT = 0
        const val RIGHT = 1
        const val SLIDE_BORDER_MODE_CYCLE = 1
        const val SLIDE_BORDER_MODE_NONE = 0
        const val SLIDE_BORDER_MODE_TO_PARENT = 2
        const val DEFAULT_INTERVAL = 1500
        const val SCROLL_WHAT = 0
    }
}
