/*
 * Opens the resource named by an href, then moves to a page inside it. Any '#' fragment is
 * dropped, the pager gets the adapter again, and a resource list chosen by layout and column count
 * is loaded. If that load reports success, a PageTurnTimer moves the current page fragment's web
 * view to pageNumber shortly afterwards.
 */
package br.com.brisatia.ubookapp.ui.fragment

import com.brisatia.domain.EbookChapter

import org.readium.r2.navigator.pager.R2EpubPageFragment
import org.readium.r2.navigator.pager.R2PagerAdapter
import org.readium.r2.shared.publication.epub.EpubLayout
import org.readium.r2.shared.publication.presentation.presentation

suspend fun ReaderReadium2Fragment.goToHrefAndPageNumber(href: String, pageNumber: Int) {

    // The check is > 0, so an href that starts with '#' is kept whole; "ch1.xhtml#p3" becomes
    // "ch1.xhtml".
    val newHref =
        if (href.indexOf("#") > 0) href.substring(0, href.indexOf("#")) else href

    val chapters: ArrayList<EbookChapter> = arrayListOf()
    tableOfContents?.forEach { (index, tocItem) ->
        chapters.add(
            EbookChapter(
                tocItem.title ?: "",
                index,
                tocItem.href
            )
        )
    }

    resourcePager.adapter = adapter

    val isParsed: Boolean =
        if (publication.metadata.presentation.layout == EpubLayout.REFLOWABLE) {
            setCurrentResources(newHref, resourcesSingle)
        } else {
            // Only fixed-layout books with a column count of 2 use the double-page resources;
            // reflowable books always use single pages.
            when (columnCount) {
                2 ->
                    setCurrentResources(newHref, resourcesDouble)

                else ->
                    setCurrentResources(newHref, resourcesSingle)
            }
        }

    if (isParsed) {
        // The fragment is found through the adapter's item id for the current position; if it is
        // not an R2EpubPageFragment, the timer gets null and moves nothing.
        val currentFragment =
            (
                    (resourcePager.adapter as R2PagerAdapter)
                        .mFragments[(resourcePager.adapter as R2PagerAdapter).getItemId(
                    resourcePager.currentItem
                )]
                    ) as? R2EpubPageFragment

        PageTurnTimer(this, currentFragment, pageNumber).start()
    }
}
