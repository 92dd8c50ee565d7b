/*
 * Checks the JSON that passes between the reading page and the native side: incoming text is
 * parsed into a NativeBridgeEnvelope by JsonMessageHandler, and an envelope is written out with a
 * Jackson generator from JsonSerializer's factory. One test parses a view notification and
 * compares its rewritten form as a JSON tree, one writes an error response and reads it back, and
 * the last builds the view with no licence key.
 */
package com.telnetro.readingsystem

import androidx.test.core.app.ApplicationProvider
import app.resource.JsonMessageHandler
import com.fasterxml.jackson.databind.ObjectMapper
import com.telnetro.nativebridge.message.NativeBridgeEnvelope
import com.telnetro.nativebridge.message.NativeBridgeErrorResponse
import com.telnetro.nativebridge.message.NativeEnvelopeType
import com.telnetro.nativebridge.message.view.ViewIncomingNotification
import com.telnetro.readingsystem.base.TelnetroReadingSystemView
import com.telnetro.readingsystem.exception.toTelnetroException
import errors.LicenseKeyMissingException
import errors.RequestFailedException
import json.JsonSerializer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.StringWriter

/** What the page posts to __telnetroAndroid.handleMessage, and the view that hosts the page. */
@RunWith(RobolectricTestRunner::class)
class ReadingSystemBridgeTest {
    /**
     * The handler hands the parsed envelope to its callback; if the callback has not run by the
     * time handleMessage returns, the !! throws.
     */
    private fun received(json: String): NativeBridgeEnvelope {
        var envelope: NativeBridgeEnvelope? = null
        JsonMessageHandler { envelope = it }.handleMessage(json)
        return envelope!!
    }

    /**
     * The outer object is opened here and serialize adds its fields; closing the generator through
     * use ends the open object and flushes it into the writer before toString.
     */
    private fun written(envelope: NativeBridgeEnvelope): String {
        val writer = StringWriter()
        JsonSerializer.factory.createGenerator(writer).use {
            it.writeStartObject()
            envelope.serialize(it)
        }
        return writer.toString()
    }

    @Test
    fun aViewNotificationParsesAndWritesBackTheSameJson() {
        // One locator fills four places, so every nested locator field is parsed and written back.
        val locator = """{"href":"OEBPS/ch1.xhtml","selectors":["#p3"]}"""
        val json = """{"id":12,"type":"NOTIFICATION","channelId":null,"data":{"type":"IViewModelStateDataChangedNotification",
            "viewData":{"readingPosition":$locator,"activeTransform":{"scale":1.5,"x":0.0,"y":-20.0},
            "visiblePages":[{"pageIndexInReflowedDocument":2,"pageSpreadSlot":"left","rangeLocator":$locator,"readerDocumentIndexInSpine":1,"startLocator":$locator}],
            "visibleRange":$locator},"activeRendererId":3,"readingPositionChanged":true,"activeTransformChanged":false,
            "visiblePagesChanged":true,"visibleRangeChanged":false}}"""

        val envelope = received(json)
        // The inner data type name selects ModelStateDataChanged as the data class.
        val data = envelope.data as ViewIncomingNotification.ModelStateDataChanged
        assertEquals("OEBPS/ch1.xhtml", data.viewData.readingPosition?.href)
        assertEquals(2, data.viewData.visiblePages.single().pageIndexInReflowedDocument)

        val mapper = ObjectMapper()
        // Comparing parsed trees ignores whitespace and key order, so only the fields and values
        // count, the null channelId included.
        assertEquals(mapper.readTree(json), mapper.readTree(written(envelope)))
    }

    @Test
    fun anUnansweredRequestComesBackAsTheErrorResponse() {
        // What the bridge sends under a request's id when no handler answers it.
        val answer = NativeBridgeEnvelope(7, NativeEnvelopeType.RESPONSE_ERROR, NativeBridgeErrorResponse("undefined", RequestFailedException().message!!), null)

        // Writing and then reading the envelope keeps its type, its id 7 and the error message.
        val envelope = received(written(answer))
        assertEquals(NativeEnvelopeType.RESPONSE_ERROR, envelope.type)
        assertEquals(7, envelope.id)
        // The error data converts back to an exception carrying RequestFailedException's text.
        assertEquals("failed to handle request", (envelope.data as NativeBridgeErrorResponse).toTelnetroException().message)
    }

    @Test
    fun theViewStopsWithoutALicenceKey() {
        try {
            TelnetroReadingSystemView(ApplicationProvider.getApplicationContext())
            // Reached only if the constructor returned, so a view built with no licence key fails
            // the test; the expected LicenseKeyMissingException is caught and ignored.
            throw AssertionError("the reading system started without a licence key")
        } catch (expected: LicenseKeyMissingException) {
        }
    }
}
