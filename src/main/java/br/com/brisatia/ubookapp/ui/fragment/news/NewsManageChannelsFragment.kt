/*
 * Lists every news channel by weight in a RecyclerView, with an ItemTouchHelper on the same
 * adapter for dragging. The adapter reports edits through onMadeChange, which only raises
 * madeChange. The real work waits for onStop, which writes the adapter's channels to
 * NewsChannelRepository and posts EventNewsChannelsChanged for NewsMainFragment.
 */
package br.com.brisatia.ubookapp.ui.fragment.news

import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.news.NewsManageChannelListAdapter
import br.com.brisatia.ubookapp.event.EventNewsChannelsChanged
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.SimpleItemTouchHelperCallback
import com.brisatia.repository.NewsChannelRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * The news channels (over the news tab): follow, notify, and a long press drags a channel to its
 * place. Leaving with changes stores the order and tells the news tab, which rebuilds its tabs.
 */
class NewsManageChannelsFragment : BaseFragment(), NewsManageChannelListAdapter.NewsManageChannelListAdapterListener {

    private var rvChannels: RecyclerView? = null
    /**
     * Set only by the adapter's onMadeChange, so it is never true before the adapter exists.
     */
    private var madeChange = false

    var adapter: NewsManageChannelListAdapter? = null
        private set

    override fun getFragmentLayout(): Int = R.layout.fragment_news_manage_channels

    override fun getScreenTypeForAnalytics(): String = "news-channels"

    override fun getScreenNameForAnalytics(): String = getString(R.string.news_manage_channels)

    override fun bindAll(view: View) {
        rvChannels = view.findViewById(R.id.rvChannels)
    }

    override fun layoutAll(view: View) {
        setupToolbar(R.string.news_manage_channels)
        showToolbarBackButton(true)
        rvChannels?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        launch {
            // All channels, followed or not, are read on Dispatchers.IO. The adapter is then built
            // back on the main thread.
            val channels = withContext(Dispatchers.IO) { NewsChannelRepository.findAllOrderByWeight() }
            val adapter = NewsManageChannelListAdapter(requireContext(), channels).also { it.listener = this@NewsManageChannelsFragment }
            this@NewsManageChannelsFragment.adapter = adapter
            rvChannels?.adapter = adapter
            ItemTouchHelper(SimpleItemTouchHelperCallback(adapter)).attachToRecyclerView(rvChannels)
        }
    }

    override fun onMadeChange() {
        madeChange = true
    }

    override fun onStop() {
        if (madeChange) {
            // Cleared before writing, so a later onStop with no new edit writes nothing.
            madeChange = false
            // A local write: done here, so the news tab finds the new order when it shows again
            NewsChannelRepository.updateForChannels(adapter!!.getChannelsForUpdate())
            // NewsMainFragment rebuilds its tabs on this event.
            EventBus.getDefault().post(EventNewsChannelsChanged())
        }
        super.onStop()
    }

    companion object {
        fun newInstance(): NewsManageChannelsFragment = NewsManageChannelsFragment()
    }
}
