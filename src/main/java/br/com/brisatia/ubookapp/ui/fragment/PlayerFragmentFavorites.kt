/*
 * Handles the result of a favourite change made from the player. On success nothing happens. On
 * failure PlayerUtil.data is asked again with the show-favourite-button tag, so the button matches
 * the stored list. The news variants call MyNewsSystemService themselves and switch to the main
 * dispatcher only for that request.
 */
package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.utils.PlayerUtil

import com.brisatia.domain.NewsItem
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.MyNewsSystemService
import com.brisatia.systemservice.MyProductSystemServiceAddData
import com.brisatia.systemservice.MyProductSystemServiceRemoveData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/*
 * The player's favourite button: the button flips at once (PlayerFragment); when the list's
 * change fails, it is shown again as the stored list has it.
 */

fun PlayerFragment.addToFavoriteUpdate(data: MyProductSystemServiceAddData) {
    // A successful response needs no action, because the button already flipped.
    if (!data.response.success) PlayerUtil.data(PlayerFragment.GET_PLAYER_DATA_TAG_SHOW_FAVORITE_BUTTON)
}

fun PlayerFragment.removeFromFavoriteUpdate(data: MyProductSystemServiceRemoveData) {
    if (!data.response.success) PlayerUtil.data(PlayerFragment.GET_PLAYER_DATA_TAG_SHOW_FAVORITE_BUTTON)
}

suspend fun addToFavoriteForNewsTask(newsItem: NewsItem, fragment: PlayerFragment) {
    // The service call runs on the caller's dispatcher, since nothing here changes the context
    // before it.
    val success = MyNewsSystemService.add(newsItem.newsItemId, CustomerHelper.getToken()).response.success
    // The request that restores the button is made on the main thread.
    withContext(Dispatchers.Main) {
        if (!success) PlayerUtil.data(PlayerFragment.GET_PLAYER_DATA_TAG_SHOW_FAVORITE_BUTTON)
    }
}

suspend fun removeFromFavoriteForNewsTask(newsItem: NewsItem, fragment: PlayerFragment) {
    val success = MyNewsSystemService.remove(newsItem.newsItemId, CustomerHelper.getToken()).response.success
    withContext(Dispatchers.Main) {
        if (!success) PlayerUtil.data(PlayerFragment.GET_PLAYER_DATA_TAG_SHOW_FAVORITE_BUTTON)
    }
}
