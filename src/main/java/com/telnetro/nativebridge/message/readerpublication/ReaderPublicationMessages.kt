/*
 * Carries the loading of a publication into the page, and the page's progress reports while it
 * builds timelines for it. A load request names where the page reads the content from, either an
 * EPUB resource provider id or a PDF data source id, together with reading session and format
 * options; the page answers with Load, which carries the publication id. Every class writes its
 * base's fields first through super.serialize, then its own. Its companion parse reads the same
 * keys by name and hands nested options to their own parse functions.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.core.publication.pdf.PdfPublicationOptions
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.required
import com.telnetro.nativebridge.message.requiredObject
import com.telnetro.nativebridge.message.writeObject
import com.telnetro.readingsystem.base.ReadingSessionOptions
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions

/**
 * Requests of the page about a loaded publication, answered by ReaderNavigationInteractor. No such
 * request is defined on this side yet.
 */
sealed class ReaderPublicationIncomingRequest(type: String) : NativeBridgeMessage(type)

/** Progress of the timelines the page builds for a publication, from 0 to 1. */
sealed class ReaderPublicationIncomingNotification(type: String) : NativeBridgeMessage(type) {
    /**
     * The timeline is identified by the key timelineId; the sync-media variant below uses
     * syncMediaTimelineId instead, so the two bodies are not interchangeable.
     */
    class ContentPositionTimelineCreateProgress(val timelineId: Int, val progress: Double) : ReaderPublicationIncomingNotification(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeNumberField("timelineId", timelineId)
            // progress is written as a JSON number; for example, 0.25 reports a quarter of the
            // timeline built.
            generator.writeNumberField("progress", progress)
        }

        companion object {
            const val TYPE = "IReaderPublicationContentPositionTimelineCreateProgressNotification"

            /**
             * asDouble reads an integer 1 as 1.0 and gives 0.0 for non-numeric text, so a
             * malformed value reads as no progress rather than failing.
             */
            fun parse(node: ObjectNode) = ContentPositionTimelineCreateProgress(
                node.required("timelineId", "ContentPositionTimelineCreateProgress").asInt(),
                node.required("progress", "ContentPositionTimelineCreateProgress").asDouble(),
            )
        }
    }

    /**
     * Mirrors ContentPositionTimelineCreateProgress field for field, apart from the id key and
     * TYPE.
     */
    class SyncMediaTimelineCreateProgress(val syncMediaTimelineId: Int, val progress: Double) : ReaderPublicationIncomingNotification(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeNumberField("syncMediaTimelineId", syncMediaTimelineId)
            generator.writeNumberField("progress", progress)
        }

        companion object {
            const val TYPE = "IReaderPublicationSyncMediaTimelineCreateProgressNotification"

            fun parse(node: ObjectNode) = SyncMediaTimelineCreateProgress(
                node.required("syncMediaTimelineId", "SyncMediaTimelineCreateProgress").asInt(),
                node.required("progress", "SyncMediaTimelineCreateProgress").asDouble(),
            )
        }
    }
}

/** Requests to the page to load a publication; answered by ReaderPublicationIncomingResponse.Load. */
sealed class ReaderPublicationOutgoingRequest(type: String, val readingSessionOptions: ReadingSessionOptions) : NativeBridgeMessage(type) {
    /**
     * readingSessionOptions is written here by the base class, so both load variants send it
     * straight after the base fields and before their own keys.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeObject("readingSessionOptions") { readingSessionOptions.serialize(it) }
    }

    /** An EPUB whose files the page reads from the resource provider [resourceProviderId]. */
    class LoadEpub(
        val resourceProviderId: Int,
        readingSessionOptions: ReadingSessionOptions,
        val readerPublicationOptions: EpubReaderPublicationOptions,
    ) : ReaderPublicationOutgoingRequest(TYPE, readingSessionOptions) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeNumberField("resourceProviderId", resourceProviderId)
            // readerPublicationOptions.serialize is handed the generator inside writeObject, so
            // the EPUB options nest under the readerPublicationOptions key.
            generator.writeObject("readerPublicationOptions") { readerPublicationOptions.serialize(it) }
        }

        companion object {
            const val TYPE = "IReaderPublicationLoadEpubRequest"

            /**
             * Arguments are read in constructor order; each options value is taken through
             * requiredObject as an object and built by its own type's parse.
             */
            fun parse(node: ObjectNode) = LoadEpub(
                node.required("resourceProviderId", "LoadEpub").asInt(),
                ReadingSessionOptions.parse(node.requiredObject("readingSessionOptions", "LoadEpub", "ReadingSessionOptions")),
                EpubReaderPublicationOptions.parse(node.requiredObject("readerPublicationOptions", "LoadEpub", "EpubReaderPublicationOptions")),
            )
        }
    }

    /** A PDF whose bytes the page reads from the data source [dataSourceId]. */
    class LoadPdf(
        val dataSourceId: Int,
        readingSessionOptions: ReadingSessionOptions,
        val readerPublicationOptions: PdfReaderPublicationOptions,
        val publicationOptions: PdfPublicationOptions,
    ) : ReaderPublicationOutgoingRequest(TYPE, readingSessionOptions) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // dataSourceId takes the place of LoadEpub's resourceProviderId; the rest of the body
            // follows the same layout.
            generator.writeNumberField("dataSourceId", dataSourceId)
            generator.writeObject("readerPublicationOptions") { readerPublicationOptions.serialize(it) }
            // LoadPdf sends two separate option objects, readerPublicationOptions and
            // publicationOptions, each written and parsed by its own type.
            generator.writeObject("publicationOptions") { publicationOptions.serialize(it) }
        }

        companion object {
            const val TYPE = "IReaderPublicationLoadPdfRequest"

            fun parse(node: ObjectNode) = LoadPdf(
                node.required("dataSourceId", "LoadPdf").asInt(),
                ReadingSessionOptions.parse(node.requiredObject("readingSessionOptions", "LoadPdf", "ReadingSessionOptions")),
                PdfReaderPublicationOptions.parse(node.requiredObject("readerPublicationOptions", "LoadPdf", "PdfReaderPublicationOptions")),
                PdfPublicationOptions.parse(node.requiredObject("publicationOptions", "LoadPdf", "PdfPublicationOptions")),
            )
        }
    }
}

/** The page's answers to ReaderPublicationOutgoingRequests. */
sealed class ReaderPublicationIncomingResponse(type: String) : NativeBridgeMessage(type) {
    /** The publication was loaded under [publicationId]. */
    class Load(val publicationId: Int) : ReaderPublicationIncomingResponse(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeNumberField("publicationId", publicationId)
        }

        companion object {
            const val TYPE = "IReaderPublicationLoadResponse"

            /**
             * publicationId comes back through asInt, so a non-numeric value becomes 0 rather than
             * an error.
             */
            fun parse(node: ObjectNode) = Load(node.required("publicationId", "Load").asInt())
        }
    }
}
