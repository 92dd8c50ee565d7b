/*
 * Gives news rows one set of handlers that the list fragments delegate to. fromSearch is passed
 * through to the reader, and each action builds its ReferenceAction from the host fragment's
 * analytics names. Favourite and listen run their work asynchronously and report back through
 * dialogs on the host fragment.
 */
package br.com.brisatia.ubookapp.ui.fragment.news

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenForNewsListener
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.brisatia.domain.NewsItem
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.util.Logger
import com.cioccarellia.kite.Kite
import kotlinx.coroutines.launch

/**
 * What a news row does in the news tab's lists and in the search results: open the reader on it
 * (paging through the items around it), put it into or out of the customer's list, share it,
 * play it and the items after it.
 */
class NewsItemActions(private val fragment: BaseFragment, private val fromSearch: Boolean) {

    fun read(newsAround: ArrayList<NewsItem>, newsItem: NewsItem, action: String) {
        // action names what was tapped, and the screen name comes from the host fragment.
        AppUtil.openNewsRead(fragment.context, newsAround, newsItem, fromSearch, false, ReferenceAction(action, fragment.screenNameForAnalytics))
    }

    fun favorite(v: View, newsItem: NewsItem) {
        // v must be a CheckBox or the cast throws; its checked state at call time decides add or
        // remove. The request runs in the fragment's coroutine scope.
        fragment.launch { saveNewsFavorite(fragment.context, newsItem, (v as CheckBox).isChecked) }
    }

    fun share(v: View, newsItem: NewsItem) {
        // Only the item's id is passed to the share.
        Utils.shareNews(v.context, newsItem.newsItemId)
    }

    /**
     * A customer who may not hear news goes to the subscription page.
     */
    fun listen(newsItemList: ArrayList<NewsItem>) {
        PlayerSystemService.listenNews(fragment.context, newsItemList, 0, false, 0, true, "News", object : PlayerSystemServiceListenForNewsListener {
            // No player intent is supplied from here.
            override fun getPlayerIntent(context: Context?, newsItem: NewsItem?, listId: Long): Intent? = null

            override fun onListen() {
                Logger.i("[NewsItemActions : listen] The player was opened")
            }

            override fun onError(message: String) {
                // Every error path closes the progress dialog that onShowLoading opened before it
                // shows its message.
                UIUtil.hideProgressDialog()
                // requireContext throws if the fragment is detached when the error arrives.
                UIUtil.showErrorDialog(fragment.requireContext(), Kite.string[R.string.dialog_title], message)
            }

            override fun onShowLoading() = UIUtil.showProgressDialog(fragment.context)

            override fun onHideLoading() = UIUtil.hideProgressDialog()

            override fun onCannotAccess() {
                UIUtil.hideProgressDialog()
                // The subscription page opens with the news-block action and this screen as the
                // referrer.
                AppUtil.goToSubscription(fragment.context, null, ReferenceAction("news-block", "pricing-page"),
                    ReferenceScreen(fragment.screenTypeForAnalytics, fragment.screenNameForAnalytics))
            }
        })
    }
}
