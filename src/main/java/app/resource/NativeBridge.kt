package app.resource

import android.util.Log
import app.bridge.handler.AnnotationLayerHandler
import app.bridge.handler.ContentHandler
import app.bridge.handler.HandlerRegistry
import app.bridge.handler.LifecycleHandler
import app.bridge.handler.RandomAccessDataSourceHandler
import app.bridge.handler.ReaderDocumentSearchHandler
import app.bridge.handler.ReaderNavigationInteractor
import app.bridge.handler.ReadingSystemHolder
import app.bridge.handler.SyncMediaChannel
import app.bridge.handler.TtsChannel
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeEnvelope
import com.telnetro.nativebridge.message.NativeBridgeErrorResponse
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.NativeEnvelopeType
import com.telnetro.nativebridge.message.console.ConsoleNotification
import com.telnetro.nativebridge.message.console.ConsoleNotificationLogType
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceIncomingRequest
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingRequest
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import errors.BridgeDestroyedException
import errors.RequestFailedException
import json.JsonSerializer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import java.io.StringWriter
import kotlin.coroutines.CoroutineContext

/**
 * The native bridge used to communicate with the telnetro reader running inside the WebView, using
 * the native-bridge envelope protocol. Incoming requests are dispatched to handler objects by
 * message type; outgoing messages are queued until the bridge is marked ready. Implements
 * [CoroutineScope] so suspending handlers and requests run on the main dispatcher.
 */
class NativeBridge(
    val channels: ReadingSystemHolder,
    var envelopeHandler: ((NativeBridgeEnvelope) -> Unit)?,
) : NativeBridgeTransport, CoroutineScope {
    var ready: Boolean = false
    var destroyed: Boolean = false
    /**
     * Keyed by the envelope id of the outgoing request; an entry is added in request() and dropped
     * by clear() on destroy or when runIfAlive runs after destruction.
     */
    val pendingRequests = HashMap<Int, CompletableDeferred<NativeBridgeMessage>>()
    val queuedEnvelopes = ArrayList<NativeBridgeEnvelope>()
    /**
     * One counter numbers both notifications and requests, so ids are unique across both kinds
     * within a bridge instance.
     */
    private var nextEnvelopeId: Int = 1
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main
    val sessionChannel: LifecycleHandler
    private val dataSourceHandler: RandomAccessDataSourceHandler
    val readingSystemChannel: ContentHandler
    val contentChannel: AnnotationLayerHandler
    val publicationHandler: ReaderNavigationInteractor
    val storageChannel: SyncMediaChannel
    val resourceChannel: TtsChannel
    val fileChannel: ReaderDocumentSearchHandler

    /**
     * Wires the per-channel handlers from the holder, registers this bridge with the holder
     * and applies the reading-system license options to the reading-system channel.
     */
    init {
        // The cast throws if the holder passed in is not a HandlerRegistry, so the constructor
        // rejects any other ReadingSystemHolder.
        val holder = channels as HandlerRegistry
        sessionChannel = holder.getLifecycleHandler()
        dataSourceHandler = holder.getDataSourceHandler()
        readingSystemChannel = holder.getContentHandler()
        contentChannel = holder.getAnnotationLayerHandler()
        publicationHandler = holder.getNavigationInteractor()
        storageChannel = holder.navigation
        resourceChannel = holder.readerView
        fileChannel = holder.getSearchHandler()

        // Registering before use lets the handlers send back through this bridge; the license
        // options go out through that path.
        holder.setBridgeInput(this)
        readingSystemChannel.setLicenseOptions(TelnetroReaderFramework.readingSystemLicenseOptions)
    }

    /**
     * Sends a native bridge message to the JavaScript side (by using the envelopeHandler)
     */
    override fun send(request: NativeBridgeMessage, channelId: NativeBridgeChannelId) {
        runIfAlive {
            val envelope =
                NativeBridgeEnvelope(
                    nextEnvelopeId++,
                    NativeEnvelopeType.NOTIFICATION,
                    request,
                    channelId
                )

            dispatchEnvelope(envelope)
        }
    }

    /**
     * Sends a request to the other side (by using the envelopeHandler). The other side is supposed to respond with a response message. The returned deferred is kept as pending under the envelope id until that response arrives; it fails at once if the bridge has been destroyed.
     */
    override fun request(
        request: NativeBridgeMessage,
        channelId: NativeBridgeChannelId
    ): Deferred<NativeBridgeMessage> {
        // Failing at once rather than queueing means callers never wait on a response that a
        // destroyed bridge could not deliver.
        if (this.destroyed) {
            return CompletableDeferred<NativeBridgeMessage>().apply {
                completeExceptionally(
                    BridgeDestroyedException()
                )
            }
        }

        val envelopeId = nextEnvelopeId++
        val envelope =
            NativeBridgeEnvelope(
                envelopeId,
                NativeEnvelopeType.REQUEST,
                request,
                channelId
            )

        val deferred = CompletableDeferred<NativeBridgeMessage>()
        // The deferred is stored before dispatch so that a response arriving during dispatch can
        // still find it.
        pendingRequests[envelopeId] = deferred

        dispatchEnvelope(envelope)

        return deferred
    }

    /** Delivers an envelope via [envelopeHandler] if the bridge is ready, otherwise queues it. */
    fun dispatchEnvelope(envelope: NativeBridgeEnvelope) {
        // Before the bridge is ready envelopes are held in order and later sent by
        // FlushQueueAction; once ready, a null envelopeHandler drops them.
        if (ready) {
            envelopeHandler?.invoke(envelope)
        } else {
            queuedEnvelopes.add(envelope)
        }
    }

    /**
     * Runs [action] unless the bridge has been destroyed; otherwise clears pending requests and
     * logs a warning.
     */
    fun runIfAlive(action: () -> Unit) {
        if (!destroyed) {
            action()
        } else {
            // Pending requests are cleared here too; DestroyAction has already cancelled the
            // deferreds it found, so no caller is left awaiting one.
            this.pendingRequests.clear()

            val warningMessage =
                ConsoleNotification(
                    ConsoleNotificationLogType.WARN,
                    "Bridge was destroyed, create new instance of TelnetroReadingSystemView in order to use the reader!"
                )

            val isDebugEnabled = TelnetroReaderFramework.debugEnabled

            // The warning is only written to the Android log in debug mode; otherwise a call on a
            // destroyed bridge is dropped silently.
            if (isDebugEnabled) {
                val writer = StringWriter()
                JsonSerializer.factory.createGenerator(writer).apply {
                    this.writeStartObject()
                    warningMessage.serialize(this)
                    this.close()
                }

                Log.d("TelnetroWebViewConsole", writer.toString())
            }
        }
    }

    /**
     * Routes an incoming request to the matching handler by message type, dispatching a success
     * response under [requestId] on completion or an error response on failure.
     */
    suspend fun handleRequest(
        message: NativeBridgeMessage,
        requestId: Int
    ) {
        // Any exception from a handler, or an unsupported message type, is turned into an error
        // response under the same requestId, so the other side always gets a reply.
        try {
            val responseMessage =
                when (message) {
                    is RandomAccessDataSourceIncomingRequest -> this.dataSourceHandler.handleRequest(message)
                    is ReaderPublicationIncomingRequest -> this.publicationHandler.handleRequest(message)
                    else -> throw RequestFailedException()
                }

            dispatchEnvelope(
                NativeBridgeEnvelope(
                    requestId, NativeEnvelopeType.RESPONSE_SUCCESS, responseMessage, null
                )
            )
        } catch (err: Exception) {
            // The error type is always "undefined" and a missing exception message becomes an
            // empty string, so the response never holds null fields.
            val type = "undefined"
            val message = err.message ?: ""

            val errorResponseMessage =
                NativeBridgeErrorResponse(type, message)

            dispatchEnvelope(
                NativeBridgeEnvelope(
                    requestId, NativeEnvelopeType.RESPONSE_ERROR, errorResponseMessage, null
                )
            )
        }
    }
}
