/*
 * Sends one favourite toggle for a news item, then tells the news screens to redraw.
 */
package br.com.brisatia.ubookapp.ui.fragment.news

import android.content.Context
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.event.EventUpdateNewsItemList
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.domain.NewsItem
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.MyNewsSystemService
import com.cioccarellia.kite.Kite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Puts a news item into the customer's list (favorite) or takes it out, on the server and here;
 * the news lists then redraw their favourite boxes. A refusal is shown in a dialog.
 */
suspend fun saveNewsFavorite(context: Context?, newsItem: NewsItem, favorite: Boolean) {
    // Only the request runs on IO; the dialog and the broadcast run back on the caller's
    // dispatcher.
    val response = withContext(Dispatchers.IO) {
        if (favorite) MyNewsSystemService.add(newsItem.newsItemId, CustomerHelper.getToken()).response
        else MyNewsSystemService.remove(newsItem.newsItemId, CustomerHelper.getToken()).response
    }
    // With no context there is no dialog, and the failure shows only in the response.
    if (!response.success && context != null) UIUtil.showErrorDialog(context, Kite.string[R.string.dialog_title], response.message)
    // Posted after success and failure alike, so the listeners redraw from whatever state they
    // then read.
    EventBus.getDefault().post(EventUpdateNewsItemList())
}
