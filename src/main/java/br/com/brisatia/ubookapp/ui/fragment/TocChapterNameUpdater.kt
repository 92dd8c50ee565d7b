/*
 * Callback that sets the fragment's current chapter name from navigation references found in a
 * range. Each TOC reference whose id equals a chapter's chapterIndex overwrites the name, so the
 * last match wins. The name is not cleared first, so a previous name stays when nothing matches.
 * If the name is still empty, the first chapter's name is used.
 */
package br.com.brisatia.ubookapp.ui.fragment

import com.telnetro.readingsystem.base.FetchNavigationItemReferencesResultData
import com.telnetro.readingsystem.base.NavigationCollectionType
import com.brisatia.util.Logger

internal class TocChapterNameUpdater(private val fragment: ReaderTelnetroFragment) : Function1<FetchNavigationItemReferencesResultData, Unit> {

    override fun invoke(data: FetchNavigationItemReferencesResultData) {
        data.itemsInRange.forEach { ref ->
            if (ref.collectionType == NavigationCollectionType.TOC) {
                fragment.chapterList.forEach { chapter ->
                    if (ref.navigationItemId == chapter.chapterIndex) {
                        fragment.currentChapterName = chapter.name
                    }
                }
            }
        }

        // Fall back to the first chapter when no TOC item matched
        if (fragment.currentChapterName == "") {
            // This requires chapterList to be non-empty, or the index access throws.
            fragment.currentChapterName = fragment.chapterList[0].name
        }

        Logger.d("[ReaderTelnetroFragment : onReadingPositionChanged] Current chapter name: ${fragment.currentChapterName}")
    }
}
