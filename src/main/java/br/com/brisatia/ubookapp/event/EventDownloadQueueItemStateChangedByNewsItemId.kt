package br.com.brisatia.ubookapp.event

import com.brisatia.domain.DownloadQueueItem
import com.brisatia.enumerator.DownloadStateEnum

/**
 * Posted when the download state of a news item's audio changes.
 */
class EventDownloadQueueItemStateChangedByNewsItemId(
    val state: DownloadStateEnum,
    val queueItem: DownloadQueueItem
)
