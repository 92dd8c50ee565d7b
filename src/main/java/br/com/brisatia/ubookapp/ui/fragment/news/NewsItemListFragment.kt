/*
 * Lists one news channel's items in a RecyclerView and routes each row's actions to a shared
 * NewsItemActions. The channel id arrives in the arguments from newInstance. onLoadNewData fetches
 * the channel's list on IO and then, on the main thread, builds a fresh adapter from it together
 * with the channel read from the local repository. The layout's contentView is the swipe layout
 * itself, so the refresh spinner belongs to the content.
 */
package br.com.brisatia.ubookapp.ui.fragment.news

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.brisatia.ubookapp.adapter.news.NewsItemListAdapter
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import com.brisatia.domain.NewsItem
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.NewsChannelRepository
import com.brisatia.systemservice.NewsSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The news of one channel (a page of NewsMainFragment), newest first; loaded when the page first
 * shows, again on a pull. A tap opens the reader on the item, paging through the items around it.
 */
class NewsItemListFragment : BaseFragment(), NewsItemListAdapter.NewsItemListAdapterListener {

    /**
     * 0 when the argument is missing.
     */
    private var newsChannelId: Long = 0

    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var rvNews: RecyclerView? = null
    private var tvEmpty: TextView? = null

    /**
     * Replaced on every successful load; only this class can set it.
     */
    var adapter: NewsItemListAdapter? = null
        private set

    override fun getFragmentLayout(): Int = R.layout.fragment_news_item_list

    override fun getScreenTypeForAnalytics(): String = "news-channel"

    /**
     * Looked up in the channel repository on every call.
     */
    override fun getScreenNameForAnalytics(): String = NewsChannelRepository.findByNewsChannelId(newsChannelId).name

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        newsChannelId = arguments.getLong(NEWS_CHANNEL_ID)
    }

    override fun bindAll(view: View) {
        swipeRefreshLayout = view.findViewById(R.id.contentView)
        rvNews = view.findViewById(R.id.rvNews)
        tvEmpty = view.findViewById(R.id.tvEmpty)
    }

    override fun layoutAll(view: View) {
        rvNews?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // A pull runs BaseFragment's loadData.
        swipeRefreshLayout?.setOnRefreshListener { loadData() }
    }

    override fun onLoadNewData() {
        // Only the first load shows the loading view; a refresh keeps the current list under the
        // spinner.
        if (adapter == null) showLoadingView()
        launch {
            val data = withContext(Dispatchers.IO) { NewsSystemService.getListByChannel(newsChannelId, CustomerHelper.getToken()) }
            // Stopped before the result is checked, so the spinner also ends on failure.
            swipeRefreshLayout?.isRefreshing = false
            if (!data.response.success) {
                // A failure replaces the list with the server's message, even when an older list
                // was showing.
                showErrorView(data.response.message)
                return@launch
            }
            val channel = NewsChannelRepository.findByNewsChannelId(newsChannelId)
            // A new adapter for each load, with this fragment as its listener, so the whole list
            // is redrawn.
            adapter = NewsItemListAdapter(requireContext(), data.list, channel).also { it.listener = this@NewsItemListFragment }
            rvNews?.adapter = adapter
            showContentView()
            // Set after the content view shows; an empty channel shows the empty text over it.
            tvEmpty?.visibility = if (data.list.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    // NewsItemListAdapterListener

    private val actions = NewsItemActions(this, false)

    /**
     * A tap on the row and a tap on its read button differ only in the action name sent.
     */
    override fun onItemClick(v: View, newsItem: NewsItem, newsAround: ArrayList<NewsItem>) = actions.read(newsAround, newsItem, "news-item")

    override fun onFavoriteClick(v: View, newsItem: NewsItem) = actions.favorite(v, newsItem)

    override fun onReadClick(v: View, newsItem: NewsItem, newsAround: ArrayList<NewsItem>) = actions.read(newsAround, newsItem, "news-read")

    override fun onShareClick(v: View, newsItem: NewsItem) = actions.share(v, newsItem)

    override fun onListenClick(v: View, newsItemList: ArrayList<NewsItem>) = actions.listen(newsItemList)

    companion object {
        private const val NEWS_CHANNEL_ID = "NEWS_CHANNEL_ID"

        // The channel id travels in the arguments and is read back in onGetArguments.
        fun newInstance(newsChannelId: Long): NewsItemListFragment {
            val fragment = NewsItemListFragment()
            fragment.arguments = Bundle().apply { putLong(NEWS_CHANNEL_ID, newsChannelId) }
            return fragment
        }
    }
}
