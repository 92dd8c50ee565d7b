/*
 * Builds a single ObjectMapper and exposes it only as its codec and its factory, so every
 * generator and parser made through it shares that mapper's configuration.
 */
package json

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.ObjectCodec
import com.fasterxml.jackson.databind.ObjectMapper

/**
 * The JSON reader and writer of the bridge: [factory] makes the generators and parsers, [codec]
 * reads a parsed document as a tree.
 */
object JsonSerializer {
    private val mapper = ObjectMapper()

    val codec: ObjectCodec = mapper

    val factory: JsonFactory = mapper.factory
}
