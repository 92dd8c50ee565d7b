/*
 * Checks whether the customer may download an item and records the download for analytics. It then
 * hands the item to DownloadBackgroundService and reports the outcome to an optional listener.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context

import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.listener.DownloadSystemServiceDownloadListener
import br.com.brisatia.ubookapp.utils.AppEvents

import com.brisatia.domain.NewsItem
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.systemservice.CustomerSystemService

/**
 * Queues downloads for the download service (DownloadBackgroundService), which fetches them in
 * order when the network allows it (download only on Wi-Fi).
 */
object DownloadSystemService {

    /**
     * Queues a catalog item for download: the whole item (contentId 0) or one chapter. A customer
     * who may not download it is refused (listener.onError). The last parameter is the listener
     * (its name is the one the named call sites use).
     */
    @Suppress("UNUSED_PARAMETER")
    fun download(
        context: Context,
        product: Product,
        contentId: Long,
        contentType: String,
        listId: Long,
        referenceAction: ReferenceAction?,
        referenceScreen: ReferenceScreen?,
        referenceSearch: ReferenceSearch?,
        referenceActionCta: ReferenceAction?,
        referenceScreenCta: ReferenceScreen?,
        analyticsTrackingContext: DownloadSystemServiceDownloadListener? = null
    ) {
        // The listener is optional; when it is null, the outcome is not reported.
        val listener = analyticsTrackingContext
        // The permission check comes first, so a refused download sends no analytics event and
        // queues nothing.
        if (!CustomerSystemService.canDownloadProduct(product).canDownload) {
            listener?.onError()
            return
        }

        val refProduct = ReferenceProduct(product.catalogId, product.catalogType, product.title,
            product.analyticsCategoryName, product.analyticsSubcategoryName)
        // A contentId of 0 counts as a whole-item download; any other value, such as 42, counts as
        // one chapter.
        if (contentId == 0L) AppEvents.onProductDownload(refProduct) else AppEvents.onProductChapterDownload(refProduct)

        // A product without an engine is queued with an empty engine string.
        DownloadBackgroundService.actionAdd(context, product.catalogId, product.catalogType, contentId, listId, product.engine ?: "")
        // onSuccess means the request was handed to the service, not that the file has arrived.
        listener?.onSuccess()
    }

    /**
     * Queues a news item's audio for download; refused (listener.onError) to a customer who may not
     * hear it or for an item without audio.
     */
    @Suppress("UNUSED_PARAMETER")
    fun downloadNewsItem(
        context: Context,
        newsItem: NewsItem,
        listId: Long,
        referenceAction: ReferenceAction?,
        referenceScreen: ReferenceScreen?,
        listener: DownloadSystemServiceDownloadListener?
    ) {
        // hasAudio is checked first, so an item without audio never reaches the access check.
        if (!newsItem.hasAudio || !CustomerSystemService.canAccessNewsItem(newsItem).canAccess) {
            listener?.onError()
            return
        }
        // Only the news item's id and the list id go to the queue; there is no content id or
        // engine.
        DownloadBackgroundService.actionAddForNews(context, newsItem.newsItemId, listId)
        listener?.onSuccess()
    }
}
