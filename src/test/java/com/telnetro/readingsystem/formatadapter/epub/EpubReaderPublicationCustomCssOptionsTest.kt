/*
 * Checks that custom CSS options survive a JSON round trip. The options are written into an open
 * Jackson object, the text is read back as a tree, and parse must rebuild an equal value. An empty
 * object must parse to the default options.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.StringWriter

/** The reader hands custom CSS to the engine as JSON and reads it back the same way. */
class EpubReaderPublicationCustomCssOptionsTest {
    @Test
    fun serializeThenParseKeepsBothInjectionPoints() {
        val options = EpubReaderPublicationCustomCssOptions(listOf("body{margin:0}"), listOf("p{color:red}", "h1{}"))
        val writer = StringWriter()
        ObjectMapper().factory.createGenerator(writer).use {
            // The test opens and closes the enclosing object itself, because serialize is called
            // inside it and writes only the fields.
            it.writeStartObject(); options.serialize(it); it.writeEndObject()
        }
        val node = ObjectMapper().readTree(writer.toString()) as ObjectNode
        assertEquals(options, EpubReaderPublicationCustomCssOptions.parse(node))
        assertEquals(EpubReaderPublicationCustomCssOptions(), EpubReaderPublicationCustomCssOptions.parse(ObjectMapper().createObjectNode()))
    }
}
