package br.com.brisatia.ubookapp.event

import com.brisatia.domain.DownloadQueueItem
import com.brisatia.enumerator.DownloadStateEnum

/**
 * Posted when the download state of a catalogue item changes (queued, downloading, downloaded,
 * error, removed).
 */
class EventDownloadQueueItemStateChangedByCatalogId(
    val state: DownloadStateEnum,
    val queueItem: DownloadQueueItem
)
