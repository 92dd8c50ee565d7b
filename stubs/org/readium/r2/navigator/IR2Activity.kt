// Stand-in for Readium 2 (org.readium.r2.navigator.IR2Activity): what a reader screen exposes to
// Readium, the members the reader implements.
package org.readium.r2.navigator

import android.content.SharedPreferences
import org.readium.r2.navigator.pager.R2ViewPager
import org.readium.r2.shared.publication.Publication

interface IR2Activity {
    val preferences: SharedPreferences
    val publicationPath: String
    val publicationFileName: String
    val publication: Publication
    val publicationIdentifier: String
    val resourcePager: R2ViewPager?
    val bookId: Long

    fun toggleActionBar() {}
}
