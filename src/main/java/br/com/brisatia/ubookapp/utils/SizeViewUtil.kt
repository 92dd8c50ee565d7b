package br.com.brisatia.ubookapp.utils

import android.util.DisplayMetrics

import androidx.core.widget.NestedScrollView

/**
 * Moves the scrolling content of a page with a collapsing image header (ImageAnimationFragment).
 */
object SizeViewUtil {

    /**
     * Puts the content back where it rests below the image: the part of the screen the header
     * takes (heightScreenPercent, in dp, at the screen's density in dpi) less the image's measured
     * height, never above the top. Returns the content's new translation.
     */
    fun putNewValueHeight(
        heightScreenPercent: Double, measuredHeight: Float, density: Float, startTranslationY: Float, scrollView: NestedScrollView
    ): Float {
        val headerHeight = (heightScreenPercent * density / DisplayMetrics.DENSITY_DEFAULT).toFloat()
        val translationY = if (measuredHeight > 0f) maxOf(0f, headerHeight - measuredHeight) else startTranslationY
        scrollView.translationY = translationY
        return translationY
    }

    /**
     * Moves the content by a distance in pixels (down when positive).
     */
    fun changePosition(distance: Float, scrollView: NestedScrollView) {
        scrollView.translationY = scrollView.translationY + distance
    }
}
