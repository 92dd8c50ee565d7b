/*
 * Runs a news search on the query from SearchBaseFragment's box and shows the results.
 * prepareToLoadData checks the query length, calls NewsSystemService.search on Dispatchers.IO and
 * puts a new NewsSearchAdapter on the list. The adapter calls back into this fragment, which hands
 * every row action to a single NewsItemActions. query and edQuery belong to the base class.
 */
package br.com.brisatia.ubookapp.ui.fragment.news

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.news.NewsSearchAdapter
import br.com.brisatia.ubookapp.ui.fragment.SearchBaseFragment
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.domain.NewsItem
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.NewsSystemService
import com.cioccarellia.kite.Kite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The news search (AppUtil.goToNewsSearchFragment), a search screen over SearchBaseFragment (its
 * query box, history and minimum size): the news whose title or text holds the query, in
 * NewsSearchAdapter's rows.
 */
class NewsSearchFragment : SearchBaseFragment(), NewsSearchAdapter.NewsSearchAdapterListener {

    private var rvNews: RecyclerView? = null
    private var tvEmpty: TextView? = null

    /**
     * A new adapter is built for each search, with that search's query.
     */
    var adapter: NewsSearchAdapter? = null
        private set

    /**
     * One helper shared by all the row callbacks below.
     */
    private val actions = NewsItemActions(this, true)

    override fun getFragmentLayout(): Int = R.layout.fragment_news_search

    override fun getScreenTypeForAnalytics(): String = "news-search"

    override fun getScreenNameForAnalytics(): String = "Busca de notícias"

    override fun bindAll(view: View) {
        rvNews = view.findViewById(R.id.rvNews)
        tvEmpty = view.findViewById(R.id.tvEmpty)
    }

    override fun layoutAll(view: View) {
        rvNews?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The search button searches as the keyboard's search key does
        view.findViewById<View>(R.id.btSearch)?.setOnClickListener { edQuery?.onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
    }

    /**
     * Searches the news for the query; a query under MIN_QUERY_LENGTH letters is refused.
     */
    override fun prepareToLoadData(data: String, newSearch: Boolean) {
        // The trimmed text is stored in the base query before the length check, so even a refused
        // query is kept.
        val query = data.trim().also { this.query = it }
        // For example, " a " trims to "a" (1 character) and is refused, while "ab" passes.
        if (query.length < MIN_QUERY_LENGTH) {
            showErrorView(Kite.string[R.string.error_search_query_minimum_size])
            return
        }
        // The keyboard closes only for an accepted query.
        UIUtil.hideKeyboard(activity)
        showLoadingView()
        launch {
            // This local data shadows the parameter and holds the search result.
            val data = withContext(Dispatchers.IO) { NewsSystemService.search(query, CustomerHelper.getToken()) }
            // A failed response shows the server's message in the error view, and the previous
            // adapter stays on the list.
            if (!data.response.success) {
                showErrorView(data.response.message)
                return@launch
            }
            adapter = NewsSearchAdapter(requireContext(), data.list, query).also { it.listener = this@NewsSearchFragment }
            rvNews?.adapter = adapter
            showContentView()
            // Set after showContentView, so an empty result shows the content area with tvEmpty
            // visible.
            tvEmpty?.visibility = if (data.list.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    // NewsSearchAdapterListener

    override fun onItemClick(v: View, newsItem: NewsItem, newsAround: ArrayList<NewsItem>) = actions.read(newsAround, newsItem, "news-search-item")

    /**
     * Listening takes the whole list given by the adapter, not only the tapped item.
     */
    override fun onListenClick(v: View, newsItem: NewsItem, newsItemList: ArrayList<NewsItem>) = actions.listen(newsItemList)

    /**
     * Same as onItemClick, apart from the label passed to read.
     */
    override fun onReadClick(v: View, newsItem: NewsItem, newsAround: ArrayList<NewsItem>) = actions.read(newsAround, newsItem, "news-search-read")

    override fun onShareClick(v: View, newsItem: NewsItem) = actions.share(v, newsItem)

    override fun onFavoriteClick(v: View, newsItem: NewsItem) = actions.favorite(v, newsItem)

    companion object {
        // Counted in characters after trimming.
        private const val MIN_QUERY_LENGTH = 2

        fun newInstance(query: String): NewsSearchFragment {
            val fragment = NewsSearchFragment()
            fragment.arguments = Bundle().apply { putString("query", query) }
            return fragment
        }
    }
}
