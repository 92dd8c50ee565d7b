/*
 * Builds and sends the customer's news-audience events. EventFactory builds the event, and
 * ClientFactory hands out a new client on each call. Both the client and API pass an already
 * stored event to EventSystemService.process. The two free functions supply the user id and the
 * host that the client is given.
 */
package br.com.brisatia.ubookapp.ui.fragment.news

import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Event
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EventHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.systemservice.EventSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger

// The news audience broker of NewsDetailsFragment: "news-audience" events (an article read as text,
// shared) go to the backend through the core's event service, which marks them processed once sent.

enum class NewsAudienceType(val value: String) {
    /**
     * value is the string written under news-audience-type.
     */
    SHARED("shared")
}

object EventFactory {
    /**
     * A "news-audience" event of the customer, at the current time, of a news item when one is given.
     */
    fun newsAudienceWithData(userId: String, type: NewsAudienceType, newsItemId: Long = 0): Event {
        val data = HashMap<String, String>()
        data["token"] = CustomerHelper.getToken()
        data["user-id"] = userId
        data["news-audience-type"] = type.value
        // The default 0 means there is no news-item-id key at all.
        if (newsItemId != 0L) data["news-item-id"] = newsItemId.toString()
        // In seconds, unlike the millisecond event-at of the reader's consumption events.
        data["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()
        return EventHelper.createWithData("news-audience", data)
    }
}

object ClientFactory {
    /**
     * A new client on every call; it holds no state.
     */
    fun build(): NewsAudienceClient = NewsAudienceClient()
}

class NewsAudienceClient {
    /**
     * Sends a stored "shared" event to the broker at host.
     */
    fun notifyAboutSharedNewsEvent(host: String, event: Event) {
        // host appears only in this log line, and delivery goes through the event service.
        Logger.i("[NewsAudienceClient : notifyAboutSharedNewsEvent] $host ${event.name}")
        EventSystemService.process(event)
    }
}

object API {
    /**
     * Sends a stored audience event; the caller runs it off the main thread.
     */
    fun sendAudienceNewsAsync(event: Event) {
        // No thread switch here; whatever thread calls it does the processing.
        EventSystemService.process(event)
    }
}

/**
 * The logged-in customer's id, "0" for a guest.
 */
fun getCurrentUserId(): String = ApplicationCore.shared().customer?.customerId?.toString() ?: "0"

/**
 * The broker's address: the marketplace's backend.
 */
fun getBrokerHost(): String = MarketplaceHelper.getMarketplaceMediaUrl().removeSuffix("/media")
