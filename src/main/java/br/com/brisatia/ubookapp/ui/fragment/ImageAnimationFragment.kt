/*
 * Drives a cover-image header effect. An AppBarLayout offset listener swaps a blur view and a
 * shadow layout and fades the cover as the bar collapses, and a touch listener follows drags over
 * the coordinator layout. Sizes come from the screen configuration in dp and are set in onCreate
 * before the base class runs. Subclasses must assign the view fields before this onViewCreated
 * body runs, and build the touch listener with setupToolbarTouch. The fields start, goingUp and
 * startTranslationY carry state from one touch event to the next.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView

import br.com.brisatia.ubookapp.utils.SizeViewUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin

import com.github.mmin18.widget.RealtimeBlurView
import com.google.android.material.appbar.AppBarLayout
import com.brisatia.util.Logger

open class ImageAnimationFragment: BackStackFragment(){

    var title: String = ""
    var heightScreenPercent: Double = 0.0
    var widthScreenImage: Int = 0
    var heightScreenImage: Int = 0
    /**
     * Ratio of cover height to screen width, used in onCreate.
     */
    private val constPercentImage: Double = 1.5
    val constPercent = 0.7

    var tvTitle: TextView? = null
    var realtimeBlurView: RealtimeBlurView? = null
    var shadowEffectLayout: RelativeLayout? = null
    var appBarLayout: AppBarLayout? = null
    var nestedScrollView: NestedScrollView? = null
    var collapsingToolbarLayout: CoordinatorLayout? = null
    var imProductCover: ImageView? = null
    /**
     * Offset magnitude past which the blurred toolbar shows while the bar is still only partly
     * collapsed.
     */
    var startBlur: Int = 1300
    private var goingUp: Boolean = false
    var densityDpiScreen: Float = 0f
    var measuredHeightImage: Float = 0f
    var startTranslationY: Float = 0f
    var start: Float = 0f
    var setOnTouchListener: View.OnTouchListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // For example, a screenHeightDp of 800 gives 560.0.
        heightScreenPercent = resources.configuration.screenHeightDp * constPercent
        widthScreenImage = resources.configuration.screenWidthDp
        // For example, a screenWidthDp of 360 gives 540.
        heightScreenImage = (resources.configuration.screenWidthDp * constPercentImage).toInt()
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->

            if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                // Fully collapsed, since the offset magnitude reaches the total scroll range. An
                // offset of 0 lands here only when that range is 0, which is the only case where
                // this branch clears the title.
                Logger.d("[ImageAnimationFragment : addOnOffsetChangedListener] onOffsetChanged")
                changeToolbar()
                if (verticalOffset == 0) tvTitle?.text = ""

            } else if(verticalOffset < 0){
                // Partly collapsed: offsets grow more negative as the bar scrolls up, so the sign
                // is flipped before use.
                Logger.d("[ImageAnimationFragment : addOnOffsetChangedListener] verticalOffset < 0")
                tvTitle?.text = ""
                realtimeBlurView!!.visibility = View.INVISIBLE
                shadowEffectLayout!!.visibility = View.VISIBLE
                imProductCover?.alpha = UtilKotlin.putAlphaImage(verticalOffset * -1)

                // For example, an offset of -1400 gives 1400, which exceeds 1300, so the blur
                // shows early.
                if(verticalOffset * -1 > startBlur) changeToolbar()

            } else {
                // Offset 0 with a non-zero range means fully expanded. This reinstalls the drag
                // listener, which an upward drag may have removed.
                Logger.d("[ImageAnimationFragment : addOnOffsetChangedListener]")
                realtimeBlurView!!.visibility = View.INVISIBLE
                shadowEffectLayout!!.visibility = View.VISIBLE
                collapsingToolbarLayout?.setOnTouchListener(setOnTouchListener)

            }
        })
    }

    fun changeToolbar(){
        realtimeBlurView?.visibility = View.VISIBLE
        shadowEffectLayout?.visibility = View.INVISIBLE
    }

    fun setupToolbarTouch() {

        // Only builds the listener. It is attached when the bar reports a fully expanded offset.
        setOnTouchListener = View.OnTouchListener { view, motionEvent ->
            Logger.d("[ImageAnimationFragment : setupToolbarTouch] ACTION_DOWN" + motionEvent + ".action")

            val scrollView = nestedScrollView
            // With no scroll view assigned, events are still consumed but nothing changes.
            if(scrollView != null){
                when (motionEvent.action) {
                    MotionEvent.ACTION_DOWN -> {
                        start = motionEvent.y
                    }
                    MotionEvent.ACTION_UP -> {
                        //normal Change postion
                        startTranslationY =
                            SizeViewUtil.putNewValueHeight(heightScreenPercent,
                                measuredHeightImage,
                                densityDpiScreen,
                                startTranslationY,
                                scrollView)
                        // Zero marks the start as unset, so the next move re-anchors at its own y.
                        start = 0f
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Covers moves that arrive without a preceding ACTION_DOWN, such as after
                        // ACTION_UP reset start.
                        if(start == 0f){
                            start = motionEvent.y
                        }
                        if(start <= motionEvent.y){
                            goingUp = false
                        } else{
                            // A y smaller than start means the finger moved up. The listener
                            // detaches until the bar is fully expanded again.
                            goingUp = true
                            collapsingToolbarLayout?.setOnTouchListener(null)
                        }
                        // Only downward drags past the start point go on, and the event is
                        // consumed either way.
                        if (goingUp || start >= motionEvent.y) {
                            return@OnTouchListener true
                        }
                        Logger.d("[ImageAnimationFragment : putEventTouch] move")
                        val scring = scrollView.layoutParams as ViewGroup.MarginLayoutParams

                        var distanceMargin = scring.topMargin
                        val moveDistance = 0f
                        Logger.d("[ImageAnimationFragment : putEventTouch] moveDistance <= 0")

                        SizeViewUtil.changePosition(moveDistance, scrollView)
                        Logger.d("[ImageAnimationFragment : putEventTouch] Move distance: $moveDistance")
                    }

                }
            }
            // Returns true for every event action, so the view never passes the touch on.
            true
        }
    }
}
