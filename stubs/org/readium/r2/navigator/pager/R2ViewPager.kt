// Stand-in for Readium 2 (org.readium.r2.navigator.pager.R2ViewPager): the pager of the book's
// resources, one page fragment per resource of the reading order.
package org.readium.r2.navigator.pager

import android.content.Context
import android.view.View
import androidx.viewpager.widget.ViewPager

class R2ViewPager(context: Context) : ViewPager(context) {
    init {
        id = View.generateViewId()
    }
}
