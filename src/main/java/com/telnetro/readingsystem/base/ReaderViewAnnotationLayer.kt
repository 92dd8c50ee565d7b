package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData

/**
 * A layer of annotations (highlights, search matches) drawn over a reader view.
 */
interface ReaderViewAnnotationLayer {
    /** Draws an annotation over [locator]; returns its id in the layer. */
    fun createAnnotation(locator: SimpleLocatorData): Int
}
