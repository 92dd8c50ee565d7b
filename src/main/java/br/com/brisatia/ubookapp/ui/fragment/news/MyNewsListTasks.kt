/*
 * Top-level helpers that MyNewsListFragment calls for its list. Two forward to the fragment's own
 * reload and setup, and two build the reference action passed when the reader opens. The last two
 * reach the server: one records a share through the audience broker's event path, and one removes
 * an item. deleteNewsItem switches to the main thread only for its UI work. shareNewsItem has no
 * dispatcher switch, so it runs wherever its caller runs.
 */
package br.com.brisatia.ubookapp.ui.fragment.news

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.event.EventUpdateNewsItemList
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.domain.MyNewsItem
import com.brisatia.domain.ReferenceAction
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EventHelper
import com.brisatia.repository.EventRepository
import com.brisatia.systemservice.MyNewsSystemService
import com.cioccarellia.kite.Kite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

// The tasks of MyNewsListFragment (the customer's saved news): reload, read, share, delete.

/**
 * A pull on the list: the same reload as when the list shows (server sync, then the stored list).
 */
fun refreshNewsList(f: MyNewsListFragment) = f.onFragmentVisible()

/**
 * The stored list is read and its adapter built: the list and its actions on screen.
 */
fun loadNewsInMain(f: MyNewsListFragment) = f.setupList()

/**
 * What opened the reader from the list: a tap on an item.
 */
fun newsReadOnItemClick(f: MyNewsListFragment) = ReferenceAction("my-news-item", f.getScreenNameForAnalytics())

/**
 * What opened the reader from the list: an item's read button.
 */
fun newsReadOnReadClick(f: MyNewsListFragment) = ReferenceAction("my-news-read", f.getScreenNameForAnalytics())

/**
 * Records the share of a saved item as a "shared" news audience event, sent to the broker.
 */
fun shareNewsItem(item: MyNewsItem) {
    // The event carries the item's id; an id of 0 would leave that key out.
    var event = EventFactory.newsAudienceWithData(getCurrentUserId(), NewsAudienceType.SHARED, item.newsItemId)
    // The value returned by insert becomes the event's id through changeId, so the send and the
    // done-mark refer to the stored row.
    event = EventHelper.changeId(event, EventRepository.insert(event))
    ClientFactory.build().notifyAboutSharedNewsEvent(getBrokerHost(), event)
    // Marked done only after the send call returns.
    EventHelper.setEventProcessingAsDone(event)
}

/**
 * Takes a saved item out of the list on the server and here (runs off the main thread), then
 * drops its row, or shows the refusal; the removal's progress dialog closes either way.
 */
suspend fun deleteNewsItem(item: MyNewsItem, f: MyNewsListFragment) {
    // Runs in the caller's context, so the caller has to be off the main thread.
    val response = MyNewsSystemService.remove(item.newsItemId, CustomerHelper.getToken()).response
    withContext(Dispatchers.Main) {
        UIUtil.hideProgressDialog()
        if (response.success) {
            // The adapter may be null, in which case only the empty-list view and the broadcast
            // happen.
            f.adapter?.removeItem(item)
            f.showEmptyListView()
            // Tells the other news lists to refresh their favourite state.
            EventBus.getDefault().post(EventUpdateNewsItemList())
        } else {
            // Without a context, the refusal is dropped with no dialog.
            f.context?.let { UIUtil.showErrorDialog(it, Kite.string[R.string.dialog_title], response.message) }
        }
    }
}
