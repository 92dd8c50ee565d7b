// Stand-in for Readium 2 (org.readium.r2.navigator.epub.EpubNavigatorFragment): shows an EPUB's
// reading order in a pager of resource pages (served from the local Server's base URL) and keeps
// the current locator: the position of the page shown in the current resource.
package org.readium.r2.navigator.epub

import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.viewpager.widget.ViewPager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.readium.r2.navigator.Navigator
import org.readium.r2.navigator.pager.R2EpubPageFragment
import org.readium.r2.navigator.pager.R2PagerAdapter
import org.readium.r2.navigator.pager.R2ViewPager
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

/**
 * This stub has no go, goForward or goBackward, unlike Readium's fragment, which can be sent to
 * any locator. Here the place changes only through the pager and through page taps.
 */
class EpubNavigatorFragment internal constructor(
    private val publication: Publication,
    private val baseUrl: String,
    private val initialLocator: Locator?,
    internal val listener: Listener?
) : Fragment(), Navigator {

    interface Listener {
        fun onTap(point: PointF): Boolean = false
    }

    lateinit var resourcePager: R2ViewPager

    private val positions = publication.positionList
    private val pendingPages = HashMap<Int, Int>()
    private val locator = MutableStateFlow(initialLocator ?: positions.first())

    override val currentLocator: StateFlow<Locator>
        get() = locator

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        resourcePager = R2ViewPager(requireContext())
        return resourcePager
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        resourcePager.adapter = R2PagerAdapter(childFragmentManager, publication.readingOrder.map { baseUrl.removeSuffix("/") + it.href })
        resourcePager.currentItem = publication.readingOrder.indexOfFirst { it.href == locator.value.href }.coerceAtLeast(0)
        resourcePager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = updateLocator(position)
        })
    }

    private fun positionsOf(index: Int): List<Locator> = positions.filter { it.href == publication.readingOrder[index].href }

    internal fun pageCountOf(index: Int): Int = positionsOf(index).size.coerceAtLeast(1)

    internal fun xhtmlOf(index: Int): String = publication.read(publication.readingOrder[index].href)?.toString(Charsets.UTF_8) ?: ""

    internal fun initialPageOf(index: Int): Int = pendingPages.remove(index)
        ?: initialLocator?.takeIf { it.href == publication.readingOrder[index].href }
            ?.let { start -> (start.locations.position ?: 0) - (positionsOf(index).firstOrNull()?.locations?.position ?: 0) }
        ?: 0

    /** A page web view moved to another page of its resource. */
    internal fun onPageChanged(index: Int) {
        if (::resourcePager.isInitialized && index == resourcePager.currentItem) updateLocator(index)
    }

    /** Goes to the resource before or after the current one, at its last or first page. */
    internal fun goToResource(index: Int, atEnd: Boolean) {
        if (index !in publication.readingOrder.indices) return
        val page = if (atEnd) pageCountOf(index) - 1 else 0
        pageFragment(index)?.webView?.setCurrentItem(page, false) ?: pendingPages.put(index, page)
        resourcePager.currentItem = index
    }

    private fun pageFragment(index: Int): R2EpubPageFragment? =
        (resourcePager.adapter as R2PagerAdapter).let { it.mFragments.get(it.getItemId(index)) as? R2EpubPageFragment }

    private fun updateLocator(index: Int) {
        val page = pageFragment(index)?.webView?.currentPage ?: pendingPages[index] ?: 0
        positionsOf(index).getOrNull(page)?.let { locator.value = it }
    }

    companion object {
        fun createFactory(publication: Publication, baseUrl: String, initialLocator: Locator? = null, listener: Listener? = null): FragmentFactory =
            object : FragmentFactory() {
                override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                    if (className == EpubNavigatorFragment::class.java.name) EpubNavigatorFragment(publication, baseUrl, initialLocator, listener)
                    else super.instantiate(classLoader, className)
            }
    }
}
