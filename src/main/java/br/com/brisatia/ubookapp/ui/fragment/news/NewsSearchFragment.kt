package br.com.brisatia.ubookapp.ui.fragment.news

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.news.NewsSearchAdapter
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.domain.NewsItem
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.NewsSystemService
import com.cioccarellia.kite.Kite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The news search (AppUtil.goToNewsSearchFragment): a query box in the toolbar and the news whose
 * title or text holds it, in NewsSearchAdapter's rows.
 */
class NewsSearchFragment : BaseFragment(), NewsSearchAdapter.NewsSearchAdapterListener {

    private var query: String = ""

    private var edQuery: EditText? = null
    private var btSearch: ImageButton? = null
    private var rvNews: RecyclerView? = null
    private var tvEmpty: TextView? = null

    var adapter: NewsSearchAdapter? = null
        private set

    private val actions = NewsItemActions(this, true)

    override fun getFragmentLayout(): Int = R.layout.fragment_news_search

    override fun getScreenTypeForAnalytics(): String = "news-search"

    override fun getScreenNameForAnalytics(): String = "Busca de notícias"

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        query = arguments.getString(QUERY).orEmpty()
    }

    override fun bindAll(view: View) {
        edQuery = view.findViewById(R.id.edQuery)
        btSearch = view.findViewById(R.id.btSearch)
        rvNews = view.findViewById(R.id.rvNews)
        tvEmpty = view.findViewById(R.id.tvEmpty)
    }

    override fun layoutAll(view: View) {
        setupToolbar("")
        showToolbarBackButton(true)
        rvNews?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        edQuery?.setText(query)
        edQuery?.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) search() }
        }
        btSearch?.setOnClickListener { search() }
        if (query.isNotEmpty()) search()
    }

    /**
     * Searches the query in the box; a query under MIN_QUERY_LENGTH letters is refused.
     */
    fun search() {
        query = edQuery?.text?.toString()?.trim().orEmpty()
        if (query.length < MIN_QUERY_LENGTH) {
            UIUtil.showErrorDialog(requireContext(), Kite.string[R.string.dialog_title], Kite.string[R.string.news_search_query_minimum_size])
            return
        }
        UIUtil.hideKeyboard(activity)
        showLoadingView()
        launch {
            val data = withContext(Dispatchers.IO) { NewsSystemService.search(query, CustomerHelper.getToken()) }
            if (!data.response.success) {
                showErrorView(data.response.message)
                return@launch
            }
            adapter = NewsSearchAdapter(requireContext(), data.list, query).also { it.listener = this@NewsSearchFragment }
            rvNews?.adapter = adapter
            showContentView()
            tvEmpty?.visibility = if (data.list.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    // NewsSearchAdapterListener

    override fun onItemClick(v: View, newsItem: NewsItem, newsAround: ArrayList<NewsItem>) = actions.read(newsAround, newsItem, "news-search-item")

    override fun onListenClick(v: View, newsItem: NewsItem, newsItemList: ArrayList<NewsItem>) = actions.listen(newsItemList)

    override fun onReadClick(v: View, newsItem: NewsItem, newsAround: ArrayList<NewsItem>) = actions.read(newsAround, newsItem, "news-search-read")

    override fun onShareClick(v: View, newsItem: NewsItem) = actions.share(v, newsItem)

    override fun onFavoriteClick(v: View, newsItem: NewsItem) = actions.favorite(v, newsItem)

    companion object {
        private const val QUERY = "QUERY"
        private const val MIN_QUERY_LENGTH = 2

        fun newInstance(query: String): NewsSearchFragment {
            val fragment = NewsSearchFragment()
            fragment.arguments = Bundle().apply { putString(QUERY, query) }
            return fragment
        }
    }
}
