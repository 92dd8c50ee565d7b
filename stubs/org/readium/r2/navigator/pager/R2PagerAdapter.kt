// Stand-in for Readium 2 (org.readium.r2.navigator.pager.R2PagerAdapter): the page fragments of the
// resources, kept in mFragments by item id while they exist.
package org.readium.r2.navigator.pager

import android.util.LongSparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

@Suppress("DEPRECATION")
class R2PagerAdapter(fm: FragmentManager, private val resources: List<String>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    val mFragments = LongSparseArray<Fragment>()

    override fun getCount(): Int = resources.size

    override fun getItem(position: Int): Fragment = R2EpubPageFragment.newInstance(resources[position], position)

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        super.instantiateItem(container, position).also { mFragments.put(getItemId(position), it as Fragment) }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        mFragments.remove(getItemId(position))
        super.destroyItem(container, position, item)
    }
}
