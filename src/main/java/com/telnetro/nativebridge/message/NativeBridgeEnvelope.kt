/*
 * Wraps each bridge message with its id, envelope type and channel, and rebuilds typed messages
 * from the JSON objects the page posts. serialize writes the four fields into an object the caller
 * opened and nests the message under data through the message's own serialize. parse reads id,
 * type and channel, then picks a parser for data: a bare message for BRIDGE_READY,
 * NativeBridgeErrorResponse for RESPONSE_ERROR, and otherwise the registry entry for the data's
 * type key. Broken envelope fields throw, while missing data or an unknown message kind only makes
 * parse return null.
 */
package com.telnetro.nativebridge.message

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerIncomingNotification
import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerOutgoingNotification
import com.telnetro.nativebridge.message.console.ConsoleNotification
import com.telnetro.nativebridge.message.contentpositiontimeline.ContentPositionTimelineIncomingResponse
import com.telnetro.nativebridge.message.contentpositiontimeline.ContentPositionTimelineOutgoingRequest
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceIncomingRequest
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceOutgoingResponse
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingNotification
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingResponse
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingRequest
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineIncomingNotification
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineOutgoingNotification
import com.telnetro.nativebridge.message.search.SearchIncomingNotification
import com.telnetro.nativebridge.message.syncmedia.SyncMediaIncomingNotification
import com.telnetro.nativebridge.message.syncmedia.SyncMediaIncomingResponse
import com.telnetro.nativebridge.message.syncmedia.SyncMediaOutgoingNotification
import com.telnetro.nativebridge.message.syncmedia.SyncMediaOutgoingRequest
import com.telnetro.nativebridge.message.tts.TtsIncomingNotification
import com.telnetro.nativebridge.message.tts.TtsOutgoingNotification
import com.telnetro.nativebridge.message.view.ViewIncomingNotification

/**
 * One message on the bridge: its [id] (a request's answer carries the request's id), what it
 * carries, the message itself, and the channel it belongs to (none for answers).
 */
class NativeBridgeEnvelope(
    val id: Int,
    val type: NativeEnvelopeType,
    val data: NativeBridgeMessage,
    val channelId: NativeBridgeChannelId?,
) {
    /** Writes only the fields; the caller opens and closes the envelope's object. */
    fun serialize(generator: JsonGenerator) {
        // Written as a JSON number. parse reads it back with asInt, so ids must fit in an Int.
        generator.writeNumberField("id", id)
        // Writes the constant's name because parse restores it with valueOf. Renaming a
        // NativeEnvelopeType constant therefore changes what is sent and what the other side must
        // send back.
        generator.writeStringField("type", type.name)
        // data becomes a nested object through writeObject. Every message's serialize writes its
        // type key first, and that key is what parse later looks up in the registry. A
        // BRIDGE_READY envelope built by parse carries a message whose type is the string
        // BRIDGE_READY and nothing else.
        generator.writeObject("data") { data.serialize(it) }
        // A null channel, as answers have, is written as a JSON null rather than left out. parse
        // treats a null and a missing key alike, so both round-trip to null.
        generator.writeStringField("channelId", channelId?.name)
    }

    /**
     * The registry maps each message type string to its parse function and is built once, the
     * first time the companion is used. It lists outgoing kinds as well as incoming ones, so parse
     * accepts both. A kind missing here is parsed as null and its envelope dropped. mapOf keeps
     * only the last pair for a repeated key, so a duplicated type string silently replaces the
     * earlier parser.
     */
    companion object {
        /** Every message kind either side sends, by its type string. */
        private val registry: Map<String, (ObjectNode) -> NativeBridgeMessage> = mapOf(
            "IAnnotationLayerViewAnnotationClickEventNotification" to AnnotationLayerIncomingNotification.ViewAnnotationClickEvent::parse,
            "IAnnotationLayerViewAnnotationContextMenuEventNotification" to AnnotationLayerIncomingNotification.ViewAnnotationContextMenuEvent::parse,
            "IAnnotationLayerViewAnnotationInViewNotification" to AnnotationLayerIncomingNotification.ViewAnnotationInView::parse,
            AnnotationLayerOutgoingNotification.CreateViewAnnotations.TYPE to AnnotationLayerOutgoingNotification.CreateViewAnnotations::parse,
            ConsoleNotification.TYPE to ConsoleNotification::parse,
            ContentPositionTimelineOutgoingRequest.FetchLocator.TYPE to ContentPositionTimelineOutgoingRequest.FetchLocator::parse,
            ContentPositionTimelineOutgoingRequest.FetchLocatorAsRange.TYPE to ContentPositionTimelineOutgoingRequest.FetchLocatorAsRange::parse,
            ContentPositionTimelineOutgoingRequest.FetchTimelineRange.TYPE to ContentPositionTimelineOutgoingRequest.FetchTimelineRange::parse,
            ContentPositionTimelineOutgoingRequest.IntersectsLocator.TYPE to ContentPositionTimelineOutgoingRequest.IntersectsLocator::parse,
            ContentPositionTimelineOutgoingRequest.FetchTimelinePosition.TYPE to ContentPositionTimelineOutgoingRequest.FetchTimelinePosition::parse,
            ContentPositionTimelineIncomingResponse.FetchLocator.TYPE to ContentPositionTimelineIncomingResponse.FetchLocator::parse,
            ContentPositionTimelineIncomingResponse.FetchLocatorAsRange.TYPE to ContentPositionTimelineIncomingResponse.FetchLocatorAsRange::parse,
            ContentPositionTimelineIncomingResponse.FetchTimelineRange.TYPE to ContentPositionTimelineIncomingResponse.FetchTimelineRange::parse,
            ContentPositionTimelineIncomingResponse.IntersectsLocator.TYPE to ContentPositionTimelineIncomingResponse.IntersectsLocator::parse,
            ContentPositionTimelineIncomingResponse.FetchTimelinePosition.TYPE to ContentPositionTimelineIncomingResponse.FetchTimelinePosition::parse,
            RandomAccessDataSourceIncomingRequest.Fetch.TYPE to RandomAccessDataSourceIncomingRequest.Fetch::parse,
            RandomAccessDataSourceOutgoingResponse.Fetch.TYPE to RandomAccessDataSourceOutgoingResponse.Fetch::parse,
            ReaderPublicationIncomingNotification.ContentPositionTimelineCreateProgress.TYPE to ReaderPublicationIncomingNotification.ContentPositionTimelineCreateProgress::parse,
            ReaderPublicationIncomingNotification.SyncMediaTimelineCreateProgress.TYPE to ReaderPublicationIncomingNotification.SyncMediaTimelineCreateProgress::parse,
            ReaderPublicationOutgoingRequest.LoadEpub.TYPE to ReaderPublicationOutgoingRequest.LoadEpub::parse,
            ReaderPublicationOutgoingRequest.LoadPdf.TYPE to ReaderPublicationOutgoingRequest.LoadPdf::parse,
            ReaderPublicationIncomingResponse.Load.TYPE to ReaderPublicationIncomingResponse.Load::parse,
            ReadingSystemEngineIncomingNotification.LicenseEvent.TYPE to ReadingSystemEngineIncomingNotification.LicenseEvent::parse,
            ReadingSystemEngineOutgoingNotification.SetLicenseOptions.TYPE to ReadingSystemEngineOutgoingNotification.SetLicenseOptions::parse,
            SearchIncomingNotification.AgentReplaceAnnotations.TYPE to SearchIncomingNotification.AgentReplaceAnnotations::parse,
            SearchIncomingNotification.AgentRemoveAnnotations.TYPE to SearchIncomingNotification.AgentRemoveAnnotations::parse,
            SyncMediaIncomingNotification.PausedEvent.TYPE to SyncMediaIncomingNotification.PausedEvent::parse,
            SyncMediaIncomingNotification.PlayEvent.TYPE to SyncMediaIncomingNotification.PlayEvent::parse,
            SyncMediaIncomingNotification.Ready.TYPE to SyncMediaIncomingNotification.Ready::parse,
            SyncMediaIncomingNotification.Waiting.TYPE to SyncMediaIncomingNotification.Waiting::parse,
            SyncMediaIncomingNotification.SegmentDurationChanged.TYPE to SyncMediaIncomingNotification.SegmentDurationChanged::parse,
            SyncMediaIncomingNotification.TimelinePositionChanged.TYPE to SyncMediaIncomingNotification.TimelinePositionChanged::parse,
            SyncMediaIncomingNotification.Seeked.TYPE to SyncMediaIncomingNotification.Seeked::parse,
            SyncMediaIncomingNotification.Seeking.TYPE to SyncMediaIncomingNotification.Seeking::parse,
            SyncMediaIncomingNotification.SegmentActive.TYPE to SyncMediaIncomingNotification.SegmentActive::parse,
            SyncMediaIncomingNotification.ReaderViewSynchronizationStateChanged.TYPE to SyncMediaIncomingNotification.ReaderViewSynchronizationStateChanged::parse,
            SyncMediaIncomingNotification.Error.TYPE to SyncMediaIncomingNotification.Error::parse,
            SyncMediaOutgoingNotification.SetManagedReaderViewSynchronizationOptions.TYPE to SyncMediaOutgoingNotification.SetManagedReaderViewSynchronizationOptions::parse,
            SyncMediaOutgoingNotification.SetMuted.TYPE to SyncMediaOutgoingNotification.SetMuted::parse,
            SyncMediaOutgoingNotification.SetPlaybackRate.TYPE to SyncMediaOutgoingNotification.SetPlaybackRate::parse,
            SyncMediaOutgoingNotification.SetReaderViewSynchronizationWaitBehavior.TYPE to SyncMediaOutgoingNotification.SetReaderViewSynchronizationWaitBehavior::parse,
            SyncMediaOutgoingNotification.AttemptReaderViewSynchronization.TYPE to SyncMediaOutgoingNotification.AttemptReaderViewSynchronization::parse,
            SyncMediaOutgoingNotification.Pause.TYPE to SyncMediaOutgoingNotification.Pause::parse,
            SyncMediaOutgoingNotification.Play.TYPE to SyncMediaOutgoingNotification.Play::parse,
            SyncMediaOutgoingNotification.SeekToApproximateElapsedTime.TYPE to SyncMediaOutgoingNotification.SeekToApproximateElapsedTime::parse,
            SyncMediaOutgoingNotification.SeekToNextSegment.TYPE to SyncMediaOutgoingNotification.SeekToNextSegment::parse,
            SyncMediaOutgoingNotification.SeekToPreviousSegment.TYPE to SyncMediaOutgoingNotification.SeekToPreviousSegment::parse,
            SyncMediaOutgoingNotification.SeekToTimelinePosition.TYPE to SyncMediaOutgoingNotification.SeekToTimelinePosition::parse,
            SyncMediaOutgoingNotification.SetVolume.TYPE to SyncMediaOutgoingNotification.SetVolume::parse,
            SyncMediaOutgoingRequest.FetchLocator.TYPE to SyncMediaOutgoingRequest.FetchLocator::parse,
            SyncMediaOutgoingRequest.FetchTimelinePosition.TYPE to SyncMediaOutgoingRequest.FetchTimelinePosition::parse,
            SyncMediaIncomingResponse.FetchLocator.TYPE to SyncMediaIncomingResponse.FetchLocator::parse,
            SyncMediaIncomingResponse.FetchTimelinePosition.TYPE to SyncMediaIncomingResponse.FetchTimelinePosition::parse,
            TtsIncomingNotification.Play.TYPE to TtsIncomingNotification.Play::parse,
            TtsIncomingNotification.AddUtterance.TYPE to TtsIncomingNotification.AddUtterance::parse,
            TtsIncomingNotification.ClearAndPause.TYPE to TtsIncomingNotification.ClearAndPause::parse,
            TtsIncomingNotification.Destroy.TYPE to TtsIncomingNotification.Destroy::parse,
            TtsIncomingNotification.Pause.TYPE to TtsIncomingNotification.Pause::parse,
            TtsIncomingNotification.SetMuted.TYPE to TtsIncomingNotification.SetMuted::parse,
            TtsIncomingNotification.SetPlaybackRate.TYPE to TtsIncomingNotification.SetPlaybackRate::parse,
            TtsIncomingNotification.SetVolume.TYPE to TtsIncomingNotification.SetVolume::parse,
            TtsOutgoingNotification.OnUtteranceBoundary.TYPE to TtsOutgoingNotification.OnUtteranceBoundary::parse,
            TtsOutgoingNotification.OnUtteranceEnd.TYPE to TtsOutgoingNotification.OnUtteranceEnd::parse,
            TtsOutgoingNotification.OnUtteranceError.TYPE to TtsOutgoingNotification.OnUtteranceError::parse,
            TtsOutgoingNotification.OnUtterancePaused.TYPE to TtsOutgoingNotification.OnUtterancePaused::parse,
            ViewIncomingNotification.ModelStateDataChanged.TYPE to ViewIncomingNotification.ModelStateDataChanged::parse,
            ViewIncomingNotification.MouseEngineEvent.TYPE to ViewIncomingNotification.MouseEngineEvent::parse,
            ViewIncomingNotification.PointerEngineEvent.TYPE to ViewIncomingNotification.PointerEngineEvent::parse,
            ViewIncomingNotification.PageProgressionTimelineRecalculated.TYPE to ViewIncomingNotification.PageProgressionTimelineRecalculated::parse,
            ViewIncomingNotification.PageProgressionTimelineRecalculating.TYPE to ViewIncomingNotification.PageProgressionTimelineRecalculating::parse,
            ViewIncomingNotification.PageProgressionTimelineVisibleRangeChanged.TYPE to ViewIncomingNotification.PageProgressionTimelineVisibleRangeChanged::parse,
            ViewIncomingNotification.SelectionChanged.TYPE to ViewIncomingNotification.SelectionChanged::parse,
            ViewIncomingNotification.NavigationIntent.TYPE to ViewIncomingNotification.NavigationIntent::parse,
            ViewIncomingNotification.NavigationEndedEngineEvent.TYPE to ViewIncomingNotification.NavigationEndedEngineEvent::parse,
            ViewIncomingNotification.NavigationStartedEngineEvent.TYPE to ViewIncomingNotification.NavigationStartedEngineEvent::parse,
            ViewIncomingNotification.ActiveGestureTypeChanged.TYPE to ViewIncomingNotification.ActiveGestureTypeChanged::parse,
            ViewIncomingNotification.KeyboardEngineEvent.TYPE to ViewIncomingNotification.KeyboardEngineEvent::parse,
            ViewIncomingNotification.RendererScrollEndedEvent.TYPE to ViewIncomingNotification.RendererScrollEndedEvent::parse,
            ViewIncomingNotification.RendererScrollEvent.TYPE to ViewIncomingNotification.RendererScrollEvent::parse,
        )

        /**
         * Reads an envelope the page posted. An error answer's data is always a
         * NativeBridgeErrorResponse, the ready signal needs none; any other message of a type
         * neither side knows gives null (the envelope is dropped).
         */
        fun parse(node: ObjectNode): NativeBridgeEnvelope? {
            // A missing id throws the parsers' IOException. A present value is read with asInt, so
            // a string of digits is accepted and other text reads as 0.
            val id = node.required("id", "NativeBridgeEnvelope").asInt()
            // valueOf needs the exact constant name, such as RESPONSE_SUCCESS. Any other text
            // throws IllegalArgumentException rather than the parsers' IOException.
            val type = NativeEnvelopeType.valueOf(node.required("type", "NativeBridgeEnvelope").asText())
            // channelId may be missing or JSON null, and both give null. A name that is not a
            // NativeBridgeChannelId constant throws IllegalArgumentException.
            val channelId = node.get("channelId")?.takeUnless { it.isNull }?.let { NativeBridgeChannelId.valueOf(it.asText()) }
            // Only an object counts as data. A missing, null, array or scalar data node leaves
            // dataNode null.
            val dataNode = node.get("data") as? ObjectNode
            // The branches are checked in order. BRIDGE_READY comes before the null check, so a
            // ready signal without data still parses. RESPONSE_ERROR comes after it, because the
            // error parser needs an object. For anything else, data of
            // {"type":"IConsoleNotification",...} calls ConsoleNotification.parse with the whole
            // data object. A data object without a type key finds no parser and the envelope is
            // dropped.
            val data = when {
                // Any data sent with the ready signal is ignored. The message's type is the
                // envelope type's name.
                type == NativeEnvelopeType.BRIDGE_READY -> NativeBridgeMessage(type.name)
                // return exits parse itself, so the whole envelope is dropped, not just its data.
                dataNode == null -> return null
                // Error answers skip the registry, so their data type may be any string. Both type
                // and message must be present, or the parsers' IOException is thrown.
                type == NativeEnvelopeType.RESPONSE_ERROR -> NativeBridgeErrorResponse.parse(dataNode)
                else -> registry[dataNode.get("type")?.asText()]?.invoke(dataNode) ?: return null
            }
            // The channel is kept as read and is not checked against the envelope type, so an
            // answer that carries one keeps it.
            return NativeBridgeEnvelope(id, type, data, channelId)
        }
    }
}
