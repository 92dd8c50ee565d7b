/*
 * Hosts a WebView that runs the reader's HTML engine and carries messages both ways between that
 * page and native code. The constructor builds the web view, a native bridge, shared storage, the
 * engine object and an asset-serving client, checks the INTERNET permission, then wires the web
 * view and loads the index page. Outgoing envelopes from the bridge go through sendMessage, which
 * serializes them to JSON and evaluates a global JavaScript function. Incoming messages arrive
 * through a JavaScript interface, are posted to the main thread and are routed by envelope type:
 * readiness, requests, notifications to per-feature listeners, or completion of pending requests.
 * destroy tears down the web view, clears storage and destroys the bridge.
 */
package com.telnetro.readingsystem.base

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.webkit.WebViewAssetLoader

import app.resource.AssetPathHandler
import app.resource.AssetWebViewClient
import app.resource.DestroyAction
import app.resource.FlushQueueAction
import app.resource.JsonMessageHandler
import app.resource.NativeBridge
import app.resource.RequestHandlingCoroutine
import app.resource.ResourceInterceptor

import app.bridge.handler.HandlerRegistry

import app.renlenex.ReaderStorage
import app.renlenex.ReaderWebView
import app.renlenex.ReadingSystemEngineImpl
import app.renlenex.TickHolder

import json.JsonSerializer

import com.telnetro.nativebridge.message.NativeBridgeEnvelope
import com.telnetro.nativebridge.message.NativeBridgeErrorResponse
import com.telnetro.nativebridge.message.NativeEnvelopeType
import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerIncomingNotification
import com.telnetro.nativebridge.message.console.ConsoleNotification
import com.telnetro.nativebridge.message.console.ConsoleNotificationLogType
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingNotification
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineIncomingNotification
import com.telnetro.nativebridge.message.search.SearchIncomingNotification
import com.telnetro.nativebridge.message.syncmedia.SyncMediaIncomingNotification
import com.telnetro.nativebridge.message.tts.TtsIncomingNotification
import com.telnetro.nativebridge.message.view.ViewIncomingNotification
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.JsonGenerator

import java.io.StringWriter
import java.util.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

/**
 * TelnetroReadingSystemView hosts the reading system engine and manages communication between
 * native and JavaScript side.
 */
public class TelnetroReadingSystemView : FrameLayout, CoroutineScope {
    /** The underlying view that hosts the HTML rendered by Telnetro Reading System. */
    public var webView: WebView? = null
        /**
         * Written only in the constructor and in destroy, which sets it to null; every use below
         * goes through ?. so calls after destroy become no-ops.
         */
        private set

    /**
     * One registry shared by the bridge and the engine object, so both see the same set of
     * channels.
     */
    private val readingSystemChannels = HandlerRegistry()
    /**
     * Sends envelopes to the page through the callback given in the constructor and holds the
     * listeners, channels and pending requests that incoming messages are routed to.
     */
    private val bridge: NativeBridge
    /**
     * Shared by the engine, the ResourceInterceptor and the /datasource/ path handler; destroy
     * clears its collections.
     */
    private val storage: ReaderStorage
    /**
     * Kept as a field so setOnRendererProcessCrash can later set its crash callback.
     */
    private val webViewClient: AssetWebViewClient
    public val readingSystemEngine: ReadingSystemEngine

    /**
     * Code-only construction passes a null attribute set, then a zero default style, down to the
     * full constructor.
     */
    public constructor(context: Context) : this(context, null)
    public constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    public constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyleArg: Int,
    ) : super(context, attributeSet, defStyleArg) {
        // Created first because the bridge callback, addView and setupWebView all reach it through
        // the webView property.
        webView = ReaderWebView(context)
        // The lambda is how the bridge sends to JavaScript. WebView methods must be called on the
        // UI thread, so a send from any other thread is logged as an error and re-dispatched with
        // launch, which runs on this view's Dispatchers.Main context.
        bridge =
            NativeBridge(readingSystemChannels) { envelope ->
                if (Thread.currentThread() == Looper.getMainLooper().thread) {
                    sendMessage(envelope)
                } else {
                    Log.e(
                        "TelnetroReaderFramework",
                        "TelnetroReaderFramework is not called on the main thread! Message type: ${envelope.data.type}",
                    )
                    // The envelope is sent later, in its own coroutine, so ordering against sends
                    // made directly on the main thread is not preserved.
                    launch { sendMessage(envelope) }
                }
            }
        // Assigned before the engine and the web view client because createAssetLoader and
        // ResourceInterceptor read storage; calling them earlier would hand them a
        // still-unassigned, null reference at run time.
        storage = ReaderStorage()
        readingSystemEngine = ReadingSystemEngineImpl(storage, readingSystemChannels)
        webViewClient =
            AssetWebViewClient(
                assetLoader = createAssetLoader(),
                interceptor = ResourceInterceptor(storage),
            )

        // The web view is the only child and fills this FrameLayout.
        webView?.let { addView(it) }

        // This throws TelnetroException from the constructor when INTERNET is not granted, so the
        // view cannot be built without it. The license check needs network access.
        checkInternetPermission()
        // Runs last because it needs webViewClient and bridge to be assigned, and it starts the
        // page load.
        setupWebView()
    }

    /**
     * Compares the grant for this view's context with PERMISSION_GRANTED; anything else logs the
     * message and throws.
     */
    private fun checkInternetPermission() {
        if (ContextCompat.checkSelfPermission(
                context,
                "android.permission.INTERNET",
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            val message = "Cannot verify Telnetro license. Please add the android.permission.INTERNET permission in your manifest file."
            Log.e("TelnetroReaderFramework", message)

            throw TelnetroException(message)
        }
    }

    private fun createAssetLoader(): WebViewAssetLoader {
        return WebViewAssetLoader.Builder()
            .setDomain("appinternal.telnetro.com")
            .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(context))
            .addPathHandler("/datasource/", AssetPathHandler(storage))
            .build()
    }

    /**
     * Only a plain ColorDrawable background yields a color; any other drawable or no background
     * gives null.
     */
    private fun getBackgroundColor(): Int? {
        val colorDrawable = background as? ColorDrawable
        return colorDrawable?.color
    }

    /**
     * The page is loaded from the asset loader's own domain, so its scripts and the /datasource/
     * requests share one https origin.
     */
    private fun loadWebViewSource() {
        webView?.loadUrl("https://appinternal.telnetro.com/assets/index.html")
    }

    /**
     * Internal entry point the bridge callback uses; it must run on the main thread because
     * evaluateJavascript is a WebView call.
     */
    internal fun sendMessage(envelope: NativeBridgeEnvelope) {
        val message = envelope.data

        // The debug log shows only the message payload, so the full envelope is serialized
        // separately below for the page.
        if (TelnetroReaderFramework.debugEnabled) {
            val str =
                JsonSerializer.factory.toJSONString {
                    message.serialize(it)
                }
            Log.d("TelnetroWebViewConsole", str)
        }

        val json =
            JsonSerializer.factory.toJSONString {
                envelope.serialize(it)
            }

        // The JSON text is inserted as the call's argument, so the page receives an object literal
        // rather than a string; the page must define __telnetroHandleIncomingMessage globally.
        val script = "__telnetroHandleIncomingMessage($json)"
        // A null result callback discards whatever the script returns.
        webView?.evaluateJavascript(script, null)
    }

    /**
     * Keeps the container and the web view in the same color; setupWebView relies on this to pass
     * an XML-set background to the web view.
     */
    override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
        webView?.setBackgroundColor(color)
    }

    private fun setupWebView() {
        // Re-applies a ColorDrawable background already on this view through the override above,
        // so the web view gets the same color; other backgrounds are not copied.
        getBackgroundColor()?.let {
            setBackgroundColor(it)
        }

        webView?.let { webView ->
            webView.webViewClient = webViewClient

            // The page calls into native code through the object registered under the name
            // __telnetroAndroid; JsonMessageHandler hands each received envelope to the lambda
            // below.
            webView.addJavascriptInterface(
                JsonMessageHandler({ envelope ->
                    this.webView?.post {
                        val message = envelope.data

                        // Same debug logging as sendMessage, here for the incoming direction.
                        if (TelnetroReaderFramework.debugEnabled) {
                            val str =
                                JsonSerializer.factory.toJSONString {
                                    message.serialize(it)
                                }
                            Log.d("TelnetroWebViewConsole", str)
                        }

                        when (envelope.type) {
                            // The page reports that its side of the bridge is ready; the bridge's
                            // queue is flushed only through runIfAlive.
                            NativeEnvelopeType.BRIDGE_READY -> {
                                bridge.runIfAlive(FlushQueueAction(bridge))
                            }
                            // A request from the page is handled in a coroutine in the bridge's
                            // scope rather than inline; the envelope id travels with it so the
                            // reply can be tied to this request.
                            NativeEnvelopeType.REQUEST -> {
                                bridge.launch(
                                    block = RequestHandlingCoroutine(
                                        envelope.data,
                                        bridge,
                                        envelope.id,
                                    ),
                                )
                            }
                            // Notifications carry no id and expect no reply; the payload's runtime
                            // type picks the channel, and payload types not listed here are
                            // ignored.
                            NativeEnvelopeType.NOTIFICATION -> {
                                when (envelope.data) {
                                    is ConsoleNotification -> {
                                        val m = envelope.data as ConsoleNotification
                                        val message = m.message
                                        // A message is logged when the configured WebViewLogLevel
                                        // is at or below the message's level in that type's
                                        // ordering. LOG is treated as INFO and ONERROR as ERROR.
                                        when (m.logType) {
                                            ConsoleNotificationLogType.LOG -> {
                                                if (TelnetroReaderFramework.webViewLogLevel <= WebViewLogLevel.INFO) {
                                                    Log.i("TelnetroWebViewConsole", message)
                                                }
                                            }
                                            ConsoleNotificationLogType.DEBUG -> {
                                                if (TelnetroReaderFramework.webViewLogLevel <= WebViewLogLevel.DEBUG) {
                                                    Log.d("TelnetroWebViewConsole", message)
                                                }
                                            }
                                            ConsoleNotificationLogType.INFO -> {
                                                if (TelnetroReaderFramework.webViewLogLevel <= WebViewLogLevel.INFO) {
                                                    Log.i("TelnetroWebViewConsole", message)
                                                }
                                            }
                                            ConsoleNotificationLogType.WARN -> {
                                                if (TelnetroReaderFramework.webViewLogLevel <= WebViewLogLevel.WARNING) {
                                                    Log.w("TelnetroWebViewConsole", message)
                                                }
                                            }
                                            ConsoleNotificationLogType.ERROR -> {
                                                if (TelnetroReaderFramework.webViewLogLevel <= WebViewLogLevel.ERROR) {
                                                    Log.e("TelnetroWebViewConsole", message)
                                                }
                                            }
                                            ConsoleNotificationLogType.ONERROR -> {
                                                if (TelnetroReaderFramework.webViewLogLevel <= WebViewLogLevel.ERROR) {
                                                    Log.e("TelnetroWebViewConsole", message)
                                                }
                                            }
                                        }
                                    }
                                    is ViewIncomingNotification -> {
                                        // Every view notification goes to the single session
                                        // listener; with no listener set, the notification is
                                        // dropped.
                                        val sessionChannel = bridge.sessionChannel
                                        val view = envelope.data as ViewIncomingNotification
                                        when (view) {
                                            is ViewIncomingNotification.ModelStateDataChanged -> {
                                                // The full view state always goes to
                                                // onReaderViewStateChanged first; the change flags
                                                // below then decide which narrower callbacks also
                                                // fire, so one notification can produce several
                                                // calls.
                                                val modelStateData = view.viewData
                                                sessionChannel.listener?.onReaderViewStateChanged(modelStateData)
                                                val activeRendererId = view.activeRendererId

                                                // A null renderer id skips the page callback;
                                                // otherwise its integer form is reported as the page
                                                // index.
                                                if (activeRendererId != null) {
                                                    val pageIndex = activeRendererId.toInt()
                                                    sessionChannel.listener?.onPageChanged(pageIndex)
                                                }
                                                if (view.readingPositionChanged) {
                                                    if (TelnetroReaderFramework.diagnosticsEnabled) {
                                                        // A nonzero TickHolder.ticks marks a recorded start
                                                        // time in milliseconds; for example ticks 1000 and a
                                                        // current time of 1450 log "publication loaded in
                                                        // 450ms".
                                                        if (TickHolder.ticks != 0L) {
                                                            val ticks = TickHolder.ticks
                                                            val nowTicks = Calendar.getInstance().timeInMillis
                                                            Log.d("TelnetroDiagnostics", "publication loaded in ${nowTicks - ticks}ms")
                                                        }
                                                    }
                                                    // Reset on every reading-position change, whether or
                                                    // not diagnostics are on, so one recorded start is
                                                    // reported at most once.
                                                    TickHolder.ticks = 0L

                                                    // The flag alone is not enough; a null reading
                                                    // position in the state sends no callback.
                                                    modelStateData.readingPosition?.let { readingPositionValue ->
                                                        sessionChannel.listener?.onReadingPositionChanged(readingPositionValue)
                                                    }
                                                }
                                                if (view.activeTransformChanged) {
                                                    sessionChannel.listener?.onActiveTransformChanged(
                                                        modelStateData.activeTransform,
                                                    )
                                                }
                                                if (view.visiblePagesChanged) {
                                                    sessionChannel.listener?.onVisiblePagesChanged(modelStateData.visiblePages)
                                                }
                                                if (view.visibleRangeChanged) {
                                                    sessionChannel.listener?.onVisibleRangeChanged(modelStateData.visibleRange)
                                                }
                                            }
                                            is ViewIncomingNotification.MouseEngineEvent -> {
                                                sessionChannel.listener?.onMouseEvent(view.mouseEngineEvent)
                                            }
                                            is ViewIncomingNotification.PointerEngineEvent -> {
                                                sessionChannel.listener?.onPointerEvent(view.pointerEngineEvent)
                                            }
                                            is ViewIncomingNotification.PageProgressionTimelineRecalculated -> {
                                                sessionChannel.listener?.onPageProgressionTimeline(view.pageProgressionTimeline)
                                            }
                                            is ViewIncomingNotification.PageProgressionTimelineRecalculating -> {
                                                sessionChannel.listener?.onZoomChanged(view.progress)
                                            }
                                            is ViewIncomingNotification.PageProgressionTimelineVisibleRangeChanged -> {
                                                sessionChannel.listener?.onPageProgressionTimelineRange(view.visibleRange)
                                            }
                                            is ViewIncomingNotification.SelectionChanged -> {
                                                sessionChannel.listener?.onSelectionChanged(view.selectionChangedEvent)
                                            }
                                            is ViewIncomingNotification.NavigationIntent -> {
                                                sessionChannel.listener?.onNavigationIntent(view.navigationIntentEvent)
                                            }
                                            is ViewIncomingNotification.NavigationEndedEngineEvent -> {
                                                sessionChannel.listener?.onNavigationEnded(view.navigationEndedEvent)
                                            }
                                            is ViewIncomingNotification.NavigationStartedEngineEvent -> {
                                                sessionChannel.listener?.onNavigationStarted(view.navigationStartedEvent)
                                            }
                                            is ViewIncomingNotification.ActiveGestureTypeChanged -> {
                                                sessionChannel.listener?.onActiveGestureTypeChanged(view.event)
                                            }
                                            is ViewIncomingNotification.KeyboardEngineEvent -> {
                                                sessionChannel.listener?.onKeyboardEvent(view.event)
                                            }
                                            is ViewIncomingNotification.RendererScrollEndedEvent -> {
                                                sessionChannel.listener?.onRendererScroll(view.event)
                                            }
                                            is ViewIncomingNotification.RendererScrollEvent -> {
                                                sessionChannel.listener?.onViewScrollNotification(view.eventType)
                                            }
                                        }
                                    }
                                    is AnnotationLayerIncomingNotification -> {
                                        // Annotation events are routed to the layer registered
                                        // under layerId in the content channel; an event for an
                                        // unknown layer id is ignored.
                                        val sl = bridge.contentChannel
                                        val annotation = envelope.data as AnnotationLayerIncomingNotification
                                        when (annotation) {
                                            is AnnotationLayerIncomingNotification.ViewAnnotationClickEvent -> {
                                                sl.layers[annotation.layerId]?.onMouseEvent(
                                                    annotation.viewAnnotationId,
                                                    annotation.clickEvent,
                                                )
                                            }

                                            is AnnotationLayerIncomingNotification.ViewAnnotationContextMenuEvent -> {
                                                sl.layers[annotation.layerId]?.onMouseEventDispatched(
                                                    annotation.viewAnnotationId,
                                                    annotation.contextMenuEvent,
                                                )
                                            }

                                            is AnnotationLayerIncomingNotification.ViewAnnotationInView -> {
                                                sl.layers[annotation.layerId]?.onMouseEnabledChanged(
                                                    annotation.viewAnnotationId,
                                                    annotation.inView,
                                                )
                                            }
                                        }
                                    }
                                    is ReadingSystemEngineIncomingNotification -> {
                                        // License events are forwarded only when a
                                        // licenseEventListener is set on the reading-system
                                        // channel.
                                        val readingEngine = bridge.readingSystemChannel
                                        val notification = envelope.data as ReadingSystemEngineIncomingNotification

                                        when (notification) {
                                            is ReadingSystemEngineIncomingNotification.LicenseEvent -> {
                                                readingEngine.licenseEventListener?.onLicenseEvent(
                                                    notification.licenseEvent,
                                                )
                                            }
                                        }
                                    }
                                    is SyncMediaIncomingNotification -> {
                                        // Each sync-media event looks up its player by id and is
                                        // dropped when none is found. Handlers update the player's
                                        // fields before notifying its listeners, so listeners
                                        // already read the new state.
                                        val storageChannel = bridge.storageChannel
                                        val syncMedia = envelope.data as SyncMediaIncomingNotification

                                        when (syncMedia) {
                                            is SyncMediaIncomingNotification.PausedEvent -> {
                                                storageChannel.findPlayer(syncMedia.playerId)?.let { player ->
                                                    // Skip events older than the player's current paused state.
                                                    if (player.eventSequence > syncMedia.pausedStateCounter) {
                                                        return@let
                                                    }
                                                    // A pause for a player that is already paused
                                                    // changes nothing and notifies no one. With
                                                    // eventSequence 4, a counter of 3 is dropped above,
                                                    // while a counter of 4 or more reaches this check.
                                                    if (player.paused) {
                                                        return@let
                                                    }
                                                    player.paused = true
                                                    player.listeners.forEach { listener ->
                                                        listener.onPaused()
                                                    }
                                                }
                                            }
                                            is SyncMediaIncomingNotification.PlayEvent -> {
                                                storageChannel.findPlayer(syncMedia.playerId)?.let { player ->
                                                    // Skip events older than the player's current paused state.
                                                    if (player.eventSequence > syncMedia.pausedStateCounter) {
                                                        return@let
                                                    }
                                                    // Mirrors the pause handler: a play event for a
                                                    // player that is already playing is ignored, and
                                                    // stale events are dropped by the same sequence
                                                    // check.
                                                    if (!player.paused) {
                                                        return@let
                                                    }
                                                    player.paused = false
                                                    player.listeners.forEach { listener ->
                                                        listener.onPlay()
                                                    }
                                                }
                                            }
                                            is SyncMediaIncomingNotification.Ready -> {
                                                // Ready and Waiting toggle the same ready flag, so
                                                // it shows the most recent of the two events.
                                                storageChannel.findPlayer(syncMedia.playerId)?.let { player ->
                                                    player.ready = true
                                                    player.listeners.forEach { listener ->
                                                        listener.onReady()
                                                    }
                                                }
                                            }
                                            is SyncMediaIncomingNotification.Waiting -> {
                                                storageChannel.findPlayer(syncMedia.playerId)?.let { player ->
                                                    val waiting = syncMedia.event
                                                    // Besides clearing ready, the two waiting reasons
                                                    // are copied onto the player so its state shows what
                                                    // playback is waiting on.
                                                    player.ready = false
                                                    player.waitingForMediaObjectRenderers = waiting.waitingForMediaObjectRenderers
                                                    player.waitingForViewSynchronization = waiting.waitingForViewSynchronization

                                                    player.listeners.forEach { listener ->
                                                        listener.onWaiting(waiting)
                                                    }
                                                }
                                            }
                                            is SyncMediaIncomingNotification.SegmentDurationChanged -> {
                                                storageChannel.findPlayer(syncMedia.playerId)?.let { player ->
                                                    val event = syncMedia.event
                                                    // The segment is replaced by a copy carrying the new
                                                    // duration, marked FIXED; segmentIndex is used
                                                    // directly as the list index.
                                                    player.timeline.segments[event.segmentIndex] =
                                                        player.timeline.segments[event.segmentIndex].copy(
                                                            durationMs = event.newDurationMs,
                                                            durationType = SyncMediaSegmentDurationType.FIXED,
                                                        )
                                                    player.timeline.let { timeline ->
                                                        val oldDurationMs = event.oldDurationMs
                                                        // The segment's old duration in the timeline's
                                                        // duration is replaced by its new one. For example,
                                                        // 10000 ms with old 1200 ms and new 1500 ms give 10300 ms.
                                                        timeline.approximateDurationMs = timeline.approximateDurationMs - oldDurationMs + event.newDurationMs
                                                    }
                                                    player.listeners.forEach { listener ->
                                                        listener.onSegmentDurationChanged(event)
                                                    }
                                                }
                                            }
                                            is SyncMediaIncomingNotification.TimelinePositionChanged -> {
                                                // The code treats a segment index equal to the
                                                // segment count as the end of the timeline.
                                                var didCrossTimelineEnd = false
                                                storageChannel.findPlayer(syncMedia.playerId)?.let { player ->
                                                    val event = syncMedia.event
                                                    // The flag records that the player was not at the
                                                    // end before this update. For example, with 5
                                                    // segments, moving from index 3 to 5 sets it and
                                                    // fires onEndReached below, while a later update at
                                                    // index 5 does not, since the previous index was
                                                    // already 5.
                                                    if (player.timelinePosition.segmentIndex != player.timeline.segments.size) {
                                                        didCrossTimelineEnd = true
                                                    }

                                                    // Position and elapsed time are stored before
                                                    // listeners run, and the end check below reads the
                                                    // stored position.
                                                    player.timelinePosition = event.syncMediaTimelinePosition
                                                    player.approximateElapsedTimeMs = event.approximateElapsedTimeMs

                                                    player.listeners.forEach { listener ->
                                                        listener.onTimelinePositionChanged(event.syncMediaTimelinePosition, player.approximateElapsedTimeMs)
                                                    }

                                                    // If we've crossed the timeline end, notify playback listeners
                                                    if (didCrossTimelineEnd && player.timelinePosition.segmentIndex == player.timeline.segments.size) {
                                                        player.listeners.forEach { listener ->
                                                            listener.onEndReached()
                                                        }
                                                    }
                                                }
                                            }
                                            is SyncMediaIncomingNotification.Seeked -> {
                                                storageChannel.findPlayer(syncMedia.playerId)?.let { player ->
                                                    val event = syncMedia.event
                                                    // seeking is true between a Seeking and its Seeked
                                                    // event.
                                                    player.seeking = false
                                                    player.listeners.forEach { listener ->
                                                        listener.onSeeked(event)
                                                    }
                                                }
                                            }
                                            is SyncMediaIncomingNotification.Seeking -> {
                                                storageChannel.findPlayer(syncMedia.playerId)?.let { player ->
                                                    val event = syncMedia.event
                                                    player.seeking = true
                                                    player.listeners.forEach { listener ->
                                                        listener.onSeeking(event)
                                                    }
                                                }
                                            }
                                            is SyncMediaIncomingNotification.SegmentActive -> {
                                                // Segment activity, view synchronization state and
                                                // errors change no player field; they are only
                                                // passed to the player's listeners.
                                                storageChannel.findPlayer(syncMedia.playerId)?.let { player ->
                                                    val event = syncMedia.event
                                                    player.listeners.forEach { listener ->
                                                        listener.onSegmentActive(event)
                                                    }
                                                }
                                            }
                                            is SyncMediaIncomingNotification.ReaderViewSynchronizationStateChanged -> {
                                                storageChannel.findPlayer(syncMedia.playerId)?.let { player ->
                                                    val state = syncMedia.state
                                                    player.listeners.forEach { listener ->
                                                        listener.onReaderViewSynchronizationStateChanged(state)
                                                    }
                                                }
                                            }
                                            is SyncMediaIncomingNotification.Error -> {
                                                storageChannel.findPlayer(syncMedia.playerId)?.let { player ->
                                                    val event = syncMedia.event
                                                    player.listeners.forEach { listener ->
                                                        listener.onError(event)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    is TtsIncomingNotification -> {
                                        // Text-to-speech commands go to the synthesizer registered
                                        // under ttsSynthesizerId in the resource channel; a
                                        // command for an unknown id does nothing.
                                        val resourceChannel = bridge.resourceChannel
                                        val tts = envelope.data as TtsIncomingNotification
                                        when (tts) {
                                            is TtsIncomingNotification.Play -> {
                                                resourceChannel.synthesizers[tts.ttsSynthesizerId]?.play()
                                            }
                                            is TtsIncomingNotification.AddUtterance -> {
                                                resourceChannel.synthesizers[tts.ttsSynthesizerId]?.addUtterance(
                                                    tts.utteranceData,
                                                )
                                            }
                                            is TtsIncomingNotification.ClearAndPause -> {
                                                resourceChannel.synthesizers[tts.ttsSynthesizerId]?.clearAndPause()
                                            }
                                            is TtsIncomingNotification.Destroy -> {
                                                resourceChannel.synthesizers[tts.ttsSynthesizerId]?.destroy()
                                            }
                                            is TtsIncomingNotification.Pause -> {
                                                resourceChannel.synthesizers[tts.ttsSynthesizerId]?.pause()
                                            }
                                            is TtsIncomingNotification.SetMuted -> {
                                                resourceChannel.synthesizers[tts.ttsSynthesizerId]?.setMuted(
                                                    tts.muted,
                                                )
                                            }
                                            is TtsIncomingNotification.SetPlaybackRate -> {
                                                resourceChannel.synthesizers[tts.ttsSynthesizerId]?.setPlaybackRate(
                                                    tts.playbackRate,
                                                )
                                            }
                                            is TtsIncomingNotification.SetVolume -> {
                                                resourceChannel.synthesizers[tts.ttsSynthesizerId]?.setVolume(
                                                    tts.volume,
                                                )
                                            }
                                        }
                                    }
                                    is ReaderPublicationIncomingNotification -> {
                                        // Progress for both kinds of timeline creation is looked
                                        // up in the same callback map, keyed by the timeline's id;
                                        // an id with no callback drops the update.
                                        val publicationHandler = bridge.publicationHandler
                                        when (val data = envelope.data as ReaderPublicationIncomingNotification) {
                                            is ReaderPublicationIncomingNotification.ContentPositionTimelineCreateProgress -> {
                                                publicationHandler.progressCallbacks[data.timelineId]?.invoke(data.progress)
                                            }

                                            is ReaderPublicationIncomingNotification.SyncMediaTimelineCreateProgress -> {
                                                publicationHandler.progressCallbacks[data.syncMediaTimelineId]?.invoke(data.progress)
                                            }
                                        }
                                    }

                                    is SearchIncomingNotification -> {
                                        // Search results reach the search interactor only when one
                                        // is set; other search notification types fall to the
                                        // empty else branch.
                                        val fileChannel = bridge.fileChannel
                                        when (val data = envelope.data as SearchIncomingNotification) {
                                            is SearchIncomingNotification.AgentReplaceAnnotations -> {
                                                fileChannel.searchInteractor
                                                    ?.onSearchResults(
                                                        data.agentId,
                                                        data.publicationId,
                                                        data.readerDocumentIndex,
                                                        data.items,
                                                    )
                                            }

                                            is SearchIncomingNotification.AgentRemoveAnnotations -> {
                                                fileChannel.searchInteractor
                                                    ?.onSearchCompleted(
                                                        data.agentId,
                                                        data.publicationId,
                                                        data.readerDocumentIndex,
                                                    )
                                            }

                                            else -> {}
                                        }
                                    }

                                    else -> {}
                                }
                            }
                            // The envelope id is the one the outgoing request carried. An unknown
                            // id gives null and completes nothing, and the entry is removed either
                            // way, so a repeated response for the same id finds nothing.
                            NativeEnvelopeType.RESPONSE_SUCCESS -> {
                                val deferredItem = bridge.pendingRequests[envelope.id]
                                deferredItem?.complete(envelope.data)
                                bridge.pendingRequests.remove(envelope.id)
                            }
                            // Only a NativeBridgeErrorResponse payload is turned into a
                            // TelnetroException; any other payload fails the waiting caller with
                            // ClassCastException, so the caller is still released.
                            NativeEnvelopeType.RESPONSE_ERROR -> {
                                val deferredItem = bridge.pendingRequests[envelope.id]
                                if (envelope.data is NativeBridgeErrorResponse) {
                                    deferredItem?.completeExceptionally(
                                        (envelope.data as NativeBridgeErrorResponse).toTelnetroException(),
                                    )
                                } else {
                                    deferredItem?.completeExceptionally(
                                        ClassCastException("bad response type"),
                                    )
                                }
                                bridge.pendingRequests.remove(envelope.id)
                            }
                        }
                    }
                }),
                "__telnetroAndroid",
            )
        }

        // Loaded after the client and the interface are set, because an injected JavaScript object
        // appears only in pages loaded after addJavascriptInterface, and the first request must go
        // through the asset loader.
        loadWebViewSource()
    }

    /**
     * Cleans up resources, destroys the view, and releases bridge resources.
     */
    public fun destroy() {
        // Detaches the web view from this container before it is torn down.
        removeAllViews()

        webView?.run {
            clearHistory()
            // Replacing the reader page with a blank one ends its scripts before the web view is
            // paused and destroyed.
            loadUrl("about:blank")
            onPause()
            removeAllViews()
            destroy()
        }

        // These collections are shared with the engine, the interceptor and the path handler, so
        // any of them still holding a reference sees them empty.
        storage.resources.clear()
        storage.syncMediaTimelines.clear()
        storage.readerDocuments.clear()

        // The bridge is destroyed only through runIfAlive, after the web view is gone, so nothing
        // more reaches the page.
        bridge.runIfAlive(DestroyAction(bridge))

        // From here on sendMessage and incoming posts skip their work, and a second destroy skips
        // the web view block.
        webView = null
    }

    /**
     * Configures a callback that is called if the renderer process crashes.
     *
     * @param onRendererCrash The callback called if the renderer crashes.
     */
    public fun setOnRendererProcessCrash(onRendererCrash: () -> Unit) {
        // Each call replaces the earlier callback. When the renderer is gone the bridge is
        // destroyed first, then the caller's callback runs.
        webViewClient.renderProcessGoneCallback = {
            bridge.runIfAlive(DestroyAction(bridge))

            onRendererCrash()
        }
    }

    /**
     * Coroutines started with launch on this view, such as the off-thread sends in the
     * constructor, resume on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * The same literals are also written inline in createAssetLoader, loadWebViewSource and
     * setupWebView, so a change to one of them must be made in both places.
     */
    public companion object {
        private const val ASSET_PATH_SCHEME = "/assets/"
        private const val TELNETRO_REQUEST_DOMAIN = "appinternal.telnetro.com"
        private const val DATASOURCE_PATH_SCHEME = "/datasource/"
        private const val INDEX_URL = "https://appinternal.telnetro.com/assets/index.html"
        private const val JAVASCRIPT_INTERFACE_NAME = "__telnetroAndroid"
        private const val TAG = "TelnetroView"
    }
}

/** Serializes the content written by [write] as a JSON object string. */
private inline fun JsonFactory.toJSONString(write: (JsonGenerator) -> Unit): String {
    // The JSON text builds up in memory and is returned as one string.
    val stringWriter = StringWriter()
    val generator = createGenerator(stringWriter)
    // Only the opening of the object is written here; the write block supplies its content.
    // Jackson's AUTO_CLOSE_JSON_CONTENT feature, on by default, ends any object still open when
    // the generator is closed.
    generator.writeStartObject()
    write(generator)
    // Closing also flushes the generator's buffer into the StringWriter; reading it before close
    // could return incomplete text.
    generator.close()
    return stringWriter.toString()
}
