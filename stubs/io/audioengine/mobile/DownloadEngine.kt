/*
 * Stand-in for the audio-engine SDK's download engine (io.audioengine.mobile); not served by any
 * registry. Requests are answered on the request's event stream: a START is refused by the licence
 * side (one error event, LICENSE_REFUSED), a CANCEL is acknowledged (DOWNLOAD_CANCELLED).
 */
package io.audioengine.mobile

import rx.Observable
import rx.subjects.ReplaySubject
import java.util.concurrent.ConcurrentHashMap

class DownloadEngine internal constructor() {

    private val streams = ConcurrentHashMap<String, ReplaySubject<DownloadEvent>>()

    private fun stream(requestId: String): ReplaySubject<DownloadEvent> =
        streams.getOrPut(requestId) { ReplaySubject.create() }

    fun submit(request: DownloadRequest) {
        val events = stream(request.id)
        when (request.action) {
            DownloadRequest.Action.START ->
                events.onNext(DownloadEvent(request.id, DownloadEvent.LICENSE_REFUSED, 0))
            DownloadRequest.Action.CANCEL ->
                events.onNext(DownloadEvent(request.id, DownloadEvent.DOWNLOAD_CANCELLED, 0))
        }
    }

    fun events(requestId: String): Observable<DownloadEvent> = stream(requestId)
}
