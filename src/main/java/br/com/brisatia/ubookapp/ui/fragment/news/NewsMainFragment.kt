/*
 * Builds the news tab's channel tabs. onLoadNewData refreshes the customer's news data and reads
 * the followed channels on Dispatchers.IO. It then fills a NewsFragmentTabsAdapter and ties it to
 * the TabLayout with a TabLayoutMediator. An EventNewsChannelsChanged post reruns the load, which
 * replaces both the adapter and the mediator. The toolbar buttons open the news search and
 * NewsManageChannelsFragment.
 */
package br.com.brisatia.ubookapp.ui.fragment.news

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.news.NewsFragmentTabsAdapter
import br.com.brisatia.ubookapp.event.EventNewsChannelsChanged
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.NewsChannelRepository
import com.brisatia.systemservice.MyNewsSystemService
import com.cioccarellia.kite.Kite
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The news tab of the main navigation: the channels the customer follows as tabs, in their
 * order, each a NewsItemListFragment. The channels (and the customer's news list) are brought
 * up to date from the server first.
 */
class NewsMainFragment : BaseFragment() {

    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager2? = null

    /**
     * Replaced on every load. It can be read from outside but is only set here.
     */
    var tabsAdapter: NewsFragmentTabsAdapter? = null
        private set
    /**
     * Kept so that the previous mediator can be detached before a new one is made.
     */
    private var tabLayoutMediator: TabLayoutMediator? = null

    override fun getFragmentLayout(): Int = R.layout.fragment_news_main

    override fun getScreenTypeForAnalytics(): String = "news"

    override fun getScreenNameForAnalytics(): String = Kite.string[R.string.tab_news]

    override fun bindAll(view: View) {
        tabLayout = view.findViewById(R.id.tabLayout)
        viewPager = view.findViewById(R.id.viewPager)
    }

    override fun layoutAll(view: View) {
        showCompanyLogoOnToolbar()
        // Opens the search with an empty query.
        view.findViewById<View>(R.id.btNewsSearch)?.setOnClickListener { AppUtil.goToNewsSearchFragment(requireContext(), "") }
        view.findViewById<View>(R.id.btManageChannels)?.setOnClickListener {
            // Added over this screen in the activity's current fragment manager. This requires the
            // activity to be a BaseActivity.
            UtilKotlin.addFragment(NewsManageChannelsFragment.newInstance(), (requireActivity() as BaseActivity).currentFragmentManager)
        }
    }

    /**
     * Opts this fragment into EventBus, so that onEventNewsChannelsChanged can be delivered.
     */
    override fun registerForEventBus(): Boolean = true

    /**
     * The followed channels or their order changed (NewsManageChannelsFragment): the tabs are built again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventNewsChannelsChanged(event: EventNewsChannelsChanged) {
        // ThreadMode.MAIN lets this reload touch views directly.
        prepareToLoadData()
    }

    override fun onLoadNewData() {
        showLoadingView()
        launch {
            val channels = withContext(Dispatchers.IO) {
                // Both calls run in sequence in one IO block, so the channel read comes after the
                // update.
                MyNewsSystemService.updateList(CustomerHelper.getToken())
                NewsChannelRepository.findAllFollowingOrderByWeight()
            }
            // When no channel is followed, the error view stays up and the previous tabs, if any,
            // stay as they were.
            if (channels.isEmpty()) {
                showErrorView(Kite.string[R.string.news_channels_empty])
                return@launch
            }
            val adapter = NewsFragmentTabsAdapter(this@NewsMainFragment)
            // Tab order is the repository's weight order, and each tab's title is its channel's
            // name.
            channels.forEach { adapter.add(NewsItemListFragment.newInstance(it.newsChannelId), it.name) }
            tabsAdapter = adapter
            viewPager?.adapter = adapter
            // Detaching first stops the old mediator from driving the TabLayout after the adapter
            // is swapped. On the first load it is null, so nothing is detached.
            tabLayoutMediator?.detach()
            tabLayoutMediator = TabLayoutMediator(tabLayout!!, viewPager!!) { tab, position -> tab.text = adapter.getTitle(position) }
            tabLayoutMediator?.attach()
            showContentView()
        }
    }

    companion object {
        fun newInstance(): NewsMainFragment = NewsMainFragment()
    }
}
