package br.com.brisatia.ubookapp.ui.fragment.news

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.brisatia.ubookapp.adapter.news.NewsItemListAdapter
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenForNewsListener
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.util.Logger
import com.cioccarellia.kite.Kite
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

    private var newsChannelId: Long = 0

    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var rvNews: RecyclerView? = null
    private var tvEmpty: TextView? = null

    var adapter: NewsItemListAdapter? = null
        private set

    override fun getFragmentLayout(): Int = R.layout.fragment_news_item_list

    override fun getScreenTypeForAnalytics(): String = "news-channel"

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
        swipeRefreshLayout?.setOnRefreshListener { loadData() }
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        validateLoadData()
    }

    override fun onLoadNewData() {
        if (adapter == null) showLoadingView()
        launch {
            val data = withContext(Dispatchers.IO) { NewsSystemService.getListByChannel(newsChannelId, CustomerHelper.getToken()) }
            swipeRefreshLayout?.isRefreshing = false
            if (!data.response.success) {
                showErrorView(data.response.message)
                return@launch
            }
            val channel = NewsChannelRepository.findByNewsChannelId(newsChannelId)
            adapter = NewsItemListAdapter(requireContext(), data.list, channel).also { it.listener = this@NewsItemListFragment }
            rvNews?.adapter = adapter
            showContentView()
            tvEmpty?.visibility = if (data.list.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    // NewsItemListAdapterListener

    override fun onItemClick(v: View, newsItem: NewsItem, newsAround: ArrayList<NewsItem>) {
        AppUtil.openNewsRead(context, newsAround, newsItem, false, false, ReferenceAction("news-item", getScreenNameForAnalytics()))
    }

    override fun onFavoriteClick(v: View, newsItem: NewsItem) {
        launch { saveNewsFavorite(context, newsItem, (v as CheckBox).isChecked) }
    }

    override fun onReadClick(v: View, newsItem: NewsItem, newsAround: ArrayList<NewsItem>) {
        AppUtil.openNewsRead(context, newsAround, newsItem, false, false, ReferenceAction("news-read", getScreenNameForAnalytics()))
    }

    override fun onShareClick(v: View, newsItem: NewsItem) {
        Utils.shareNews(v.context, newsItem.newsItemId)
    }

    /**
     * Plays the tapped item and the ones after it; a customer who may not hear news goes to the
     * subscription page.
     */
    override fun onListenClick(v: View, newsItemList: ArrayList<NewsItem>) {
        PlayerSystemService.listenNews(context, newsItemList, 0, false, 0, true, "News", object : PlayerSystemServiceListenForNewsListener {
            override fun getPlayerIntent(context: Context?, newsItem: NewsItem?, listId: Long): Intent? = null

            override fun onListen() {
                Logger.i("[NewsItemListFragment : onListenClick] The player was opened")
            }

            override fun onError(message: String) {
                UIUtil.hideProgressDialog()
                UIUtil.showErrorDialog(requireContext(), Kite.string[R.string.dialog_title], message)
            }

            override fun onShowLoading() = UIUtil.showProgressDialog(context)

            override fun onHideLoading() = UIUtil.hideProgressDialog()

            override fun onCannotAccess() {
                UIUtil.hideProgressDialog()
                AppUtil.goToSubscription(context, null, ReferenceAction("news-block", "pricing-page"),
                    ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
            }
        })
    }

    companion object {
        private const val NEWS_CHANNEL_ID = "NEWS_CHANNEL_ID"

        fun newInstance(newsChannelId: Long): NewsItemListFragment {
            val fragment = NewsItemListFragment()
            fragment.arguments = Bundle().apply { putLong(NEWS_CHANNEL_ID, newsChannelId) }
            return fragment
        }
    }
}
