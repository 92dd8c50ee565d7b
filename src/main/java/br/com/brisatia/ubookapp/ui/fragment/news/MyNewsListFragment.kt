/*
 * Shows the customer's saved news list, where each entry can be read, played, shared, downloaded
 * or removed. Views are bound in onViewCreated. Click and refresh handlers are set in
 * onActivityCreated, which also puts up the loading view. Each time the fragment becomes visible,
 * a background coroutine updates the saved list with the customer token, reads it back newest
 * first into a fresh MyNewsListAdapter, and then hands the fragment to loadNewsInMain on the main
 * thread. setupList attaches the adapter callbacks and picks between the content view and the
 * empty view, while event bus download events go to whichever adapter is current.
 */
package br.com.brisatia.ubookapp.ui.fragment.news

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.news.MyNewsListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByNewsItemId
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenForNewsListener
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.domain.MyNewsItem
import com.brisatia.domain.NewsItem
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.systemservice.MyNewsSystemService
import com.brisatia.util.Logger

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyNewsListFragment : BaseFragment() {

    /**
     * Replaced on every onFragmentVisible and null until the first load builds it. The event
     * handler and the null-safe calls rely on that null state, while showEmptyListView asserts
     * that it is set.
     */
    internal var adapter: MyNewsListAdapter? = null

    /**
     * Returns 0 on every read, and that is the list id the adapter and each download request
     * receive.
     */
    private val myNewsListId: Long
        get() = 0

    /**
     * Used with the screen name below to build the ReferenceScreen that goes with a redirect to
     * the subscription page.
     */
    override fun getScreenTypeForAnalytics(): String {
        return "my-list"
    }

    override fun getScreenNameForAnalytics(): String {
        return "Minha Lista (Notícias)"
    }

    private var btListenAll: Button? = null

    private var srFavoriteNews: SwipeRefreshLayout? = null
    private var rvFavoriteNews: RecyclerView? = null

    private var shadowEffect: View? = null

    override fun registerForEventBus(): Boolean {
        return true
    }

    /**
     * Asks for fresh data only while the fragment is resumed, so a paused or hidden fragment
     * reports that it needs no reload.
     */
    override fun needLoadNewData(): Boolean {
        return this.isResumed
    }

    /**
     * Runs on the main thread, so the adapter can be touched directly. Events that arrive before
     * the first adapter exists are dropped. Any queue state other than DOWNLOADED, such as one
     * still in progress, is passed to the adapter as not downloaded for that item id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("Unused")
    fun onEventDownloadQueueItemStateChangedByCatalogId(event: EventDownloadQueueItemStateChangedByNewsItemId?) {

        if (adapter == null || event == null) {
            return
        }

        val queueItem = event.queueItem

        val isDownloaded = queueItem.state === DownloadStateEnum.DOWNLOADED

        this.adapter?.notifyDownloadStateChange(isDownloaded, queueItem.itemId)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false leaves attaching the view to the container to the fragment framework.
        return inflater.inflate(R.layout.fragment_my_news_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btListenAll = view.findViewById(R.id.btListenAll)
        rvFavoriteNews = view.findViewById(R.id.rvFavoriteNews)
        srFavoriteNews = view.findViewById(R.id.swipeRefreshLayout)
        shadowEffect = view.findViewById(R.id.shadowEffect)
        // SRC_IN repaints the shadow drawable's visible pixels in the theme colour and keeps its
        // alpha shape. The !! throws if Kite has no colour for that theme key.
        shadowEffect?.background?.colorFilter = PorterDuffColorFilter(
            Kite.color[currentTheme.myProductsShadowEffectColor]!!,
            PorterDuff.Mode.SRC_IN
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Starts playback with a null list under the "Favorite" source. The callbacks only manage
        // the progress dialog, report errors, or send the user to the subscription page when
        // access is denied.
        btListenAll?.setOnClickListener {
            PlayerSystemService.listenNews(context, null, 0, true, 0, true,"Favorite",object :
                PlayerSystemServiceListenForNewsListener {
                override fun getPlayerIntent(context: Context?, newsItem: NewsItem?, listId: Long): Intent? {
                    return null
                }
                override fun onListen() {

                    Logger.i("The player was opened")
                }

                override fun onError(message: String) {
                    // The dialog is hidden first. requireContext then throws if the error arrives
                    // after the fragment has been detached.
                    UIUtil.hideProgressDialog()
                    UIUtil.showErrorDialog(requireContext(), Kite.string[R.string.dialog_title]!!, message)
                }

                override fun onShowLoading() {
                    UIUtil.showProgressDialog(context)
                }

                override fun onHideLoading() {
                    UIUtil.hideProgressDialog()
                }

                override fun onCannotAccess() {
                    UIUtil.hideProgressDialog()
                    AppUtil.goToSubscription(context, null,ReferenceAction("news-block", "pricing-page"),ReferenceScreen(getScreenTypeForAnalytics(),getScreenNameForAnalytics())
                    )
                }
            })
        }

        // A pull to refresh hands the fragment to refreshNewsList in a coroutine on the fragment's
        // own scope. setupList is where the spinner is switched off again.
        srFavoriteNews?.setOnRefreshListener {
            launch {
                refreshNewsList(this@MyNewsListFragment)
            }
        }

        // Shown before any data exists. showEmptyListView later switches to the content view or
        // the empty view.
        showLoadingView()
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()

        // The remote update and the database query both block, so they run on IO. The update is
        // called before the query in the same coroutine, and the rows come back newest first.
        launch(Dispatchers.IO) {
            MyNewsSystemService.updateList(CustomerHelper.getToken())

            val myNewsItems: ArrayList<MyNewsItem> = MyNewsItemRepository.findAllOrderByCreatedAtDesc()

            // A new adapter is built each time the fragment becomes visible, which drops the
            // previous one and its listener until setupList attaches one again.
            adapter = MyNewsListAdapter(myNewsItems, myNewsListId)

            // Views may only be changed on the main thread, so the rest of the load is handed back
            // there.
            withContext(Dispatchers.Main) {
                loadNewsInMain(this@MyNewsListFragment)
            }
        }
    }

    /**
     * Wires the current adapter's row callbacks, attaches it to the RecyclerView, stops the
     * refresh spinner and chooses the visible view.
     */
    internal fun setupList() {
        adapter?.listener = object : MyNewsListAdapter.NewsFavoriteListAdapterListener {

            override fun onItemClick(
                v: View,
                myNewsItem: MyNewsItem,
                newsAround: java.util.ArrayList<NewsItem>
            ) {
                // Opens the reader on the tapped item within its surrounding news. The row tap and
                // the read button differ only in the callback built for the fragment.
                AppUtil.openNewsRead(
                    context,
                    newsAround,
                    myNewsItem.newsItem,
                    false,
                    false,
                    newsReadOnItemClick(this@MyNewsListFragment)
                )
            }

            override fun onReadClick(
                v: View,
                myNewsItem: MyNewsItem,
                newsAround: java.util.ArrayList<NewsItem>
            ) {
                AppUtil.openNewsRead(
                    context,
                    newsAround,
                    myNewsItem.newsItem,
                    false,
                    false,
                    newsReadOnReadClick(this@MyNewsListFragment)
                )
            }

            override fun onListenClick(
                v: View,
                myNewsItem: MyNewsItem,
                listToPlay: java.util.ArrayList<NewsItem>
            ) {
                // Plays the list supplied by the adapter under the "Details" source. Dialogs,
                // errors and subscription redirects are handled the same way as for the listen-all
                // button.
                PlayerSystemService.listenNews(context, listToPlay, 0, false, 0, true,"Details",
                    object : PlayerSystemServiceListenForNewsListener {
                        override fun getPlayerIntent(
                            context: Context?,
                            newsItem: NewsItem?,
                            listId: Long
                        ): Intent? {
                            return null
                        }
                        override fun onListen() {
                            Logger.i("The player was opened")
                        }

                        override fun onError(message: String) {
                            UIUtil.hideProgressDialog()
                            UIUtil.showErrorDialog(requireContext(), Kite.string[R.string.dialog_title]!!, message)
                        }

                        override fun onShowLoading() {
                            UIUtil.showProgressDialog(context)
                        }

                        override fun onHideLoading() {
                            UIUtil.hideProgressDialog()
                        }

                        override fun onCannotAccess() {
                            UIUtil.hideProgressDialog()
                            AppUtil.goToSubscription(context, null,
                                ReferenceAction("news-block", "pricing-page"),ReferenceScreen(getScreenTypeForAnalytics(),getScreenNameForAnalytics())
                            )
                        }
                    })
            }

            override fun onShareClick(v: View, myNewsItem: MyNewsItem) {

                // The background share work and the share sheet start independently. The sheet
                // opens at once on the main thread without waiting for the coroutine.
                launch(Dispatchers.IO) {
                    shareNewsItem(myNewsItem)
                }

                Utils.shareNews(v.context, myNewsItem.newsItemId)
            }

            override fun onDeleteClick(v: View, myNewsItem: MyNewsItem) {
                // The progress dialog is shown before the removal starts on IO, so the user sees
                // feedback while deleteNewsItem runs.
                UIUtil.showProgressDialog(
                    v.context,
                    Kite.string[R.string.dialog_progress_message],
                    Kite.string[R.string.news_list_removing_news],
                    false
                )

                launch(Dispatchers.IO) {
                    deleteNewsItem(myNewsItem, this@MyNewsListFragment)
                }
            }

            override fun onDownloadClick(
                v: View, myNewsItem: MyNewsItem, adapterPosition: Int
            ) {

                // Queues the item's download under list id 0, with my-news references for
                // analytics.
                DownloadSystemService.downloadNewsItem(
                    v.context,
                    myNewsItem.newsItem,
                    myNewsListId,
                    ReferenceAction("my-news","minhas notícias"),
                    ReferenceScreen("my-news",getScreenNameForAnalytics()),
                    null
                )
            }
        }

        // The adapter is set after the listener, so the listener is already in place when rows are
        // first bound.
        rvFavoriteNews?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvFavoriteNews?.adapter = adapter
        // Ends any pull-to-refresh spinner, whether or not a swipe started this load.
        srFavoriteNews?.isRefreshing = false

        showEmptyListView()
    }

    internal fun showEmptyListView() {
        // Needs the adapter to be set. With 3 items the content view shows, with 0 items the empty
        // view shows, and with 0 items while detached nothing changes.
        if (adapter!!.myNewsItems.size > 0) {
            showContentView()
        } else if (context != null) {
            showEmptyMyProductListView()
        }
    }

    private fun showEmptyMyProductListView() {
        // Returns early when detached and leaves the current views as they are.
        if (context == null) {
            return
        }

        // Everything else is hidden first, so only the empty-state view ends up visible.
        hideAllViews()

        val view = view

        if (view != null) {
            val emptyMyNewsListView = view.findViewById<View>(R.id.emptyMyProductListView)
            if (emptyMyNewsListView != null) {
                emptyMyNewsListView.setBackgroundColor(Kite.color[viewBackgroundColor]!!)

                val tvMessageTitle = emptyMyNewsListView.findViewById<TextView>(R.id.tvMessageTitle)
                tvMessageTitle.setTextColor(
                    Kite.color[Application.instance.appData.currentTheme.viewTextColor]!!
                )
                // Locale.ROOT lowercases the tab name the same way whatever the device locale is.
                // The button text below uses the tab name unchanged.
                tvMessageTitle.text = String.format(
                    Kite.string[R.string.my_products_empty_result_title]!!,
                    Kite.string[R.string.tab_news]!!.lowercase(Locale.ROOT)
                )


                val tvMessageBody = emptyMyNewsListView.findViewById<TextView>(R.id.tvMessageBody)
                tvMessageBody.setTextColor(
                    Kite.color[Application.instance.appData.currentTheme.viewTextColor]!!
                )
                tvMessageBody.text = Kite.string[R.string.my_products_empty_result_body]

                val btGoToAnotherTab = emptyMyNewsListView.findViewById<Button>(R.id.btGoToAnotherTab)
                btGoToAnotherTab.setTextColor(
                    Kite.color[Application.instance.appData.currentTheme.viewTextColor]!!
                )
                btGoToAnotherTab.text = String.format(
                    Kite.string[R.string.bt_go_to_featured_tab]!!,
                    Kite.string[R.string.tab_news]
                )
                // Switches to the news navigation item instead of reloading this list.
                btGoToAnotherTab.setOnClickListener {

                    AppUtil.goToNewsNavigationItem(false)
                }

                // The empty view becomes visible only after all of its texts and colours are set.
                view.findViewById<View>(R.id.emptyMyProductListView).visibility = View.VISIBLE
            }
        }
    }

    companion object {

        /**
         * Takes no arguments, so the fragment is created with no arguments Bundle.
         */
        fun newInstance(): MyNewsListFragment {
            return MyNewsListFragment()
        }
    }
}
