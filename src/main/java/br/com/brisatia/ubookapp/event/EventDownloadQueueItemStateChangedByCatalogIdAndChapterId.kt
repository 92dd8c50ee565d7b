package br.com.brisatia.ubookapp.event

import com.brisatia.domain.DownloadQueueItem
import com.brisatia.enumerator.DownloadStateEnum

/**
 * Posted when the download state of one chapter of a catalogue item changes (queued, downloading,
 * downloaded, error, removed).
 */
class EventDownloadQueueItemStateChangedByCatalogIdAndChapterId(
    val state: DownloadStateEnum,
    val queueItem: DownloadQueueItem
)
