/*
 * Records a remove-from-list analytics event, stops the background download for the product's
 * queue item, removes the product from the player fragment's list with the customer token, and
 * passes the result to the fragment on the main dispatcher.
 */
package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.utils.AppEvents

import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceProduct
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun removeFromFavoriteTask(product: Product, fragment: PlayerFragment) {
    AppEvents.onRemoveFromList(ReferenceProduct(product.catalogId, product.catalogType, product.title, product.analyticsCategoryName, product.analyticsSubcategoryName))

    // The queue item is looked up by catalog id, type, 0L, the fragment's list id and engine.
    val queueItem = DownloadQueueSystemService.getByCatalogItem(product.catalogId, product.catalogType, 0L, fragment.listId, product.engine)
    // The download is stopped before the list removal request is sent.
    DownloadBackgroundService.actionStop(Application.instance, queueItem.id)

    val data = MyProductSystemService.remove(product.catalogId, fragment.listId, CustomerHelper.getToken())

    // The fragment update runs on the Android main thread.
    withContext(Dispatchers.Main) {
        fragment.removeFromFavoriteUpdate(data)
    }
}
