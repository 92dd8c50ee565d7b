/*
 * Gives every bridge message its type field and supplies the helpers the parsers share. The
 * required lookups throw IOException naming the owner. Because get returns a node for JSON null, a
 * null value counts as present, which is what lets nullableObject turn it into null.
 */
package com.telnetro.nativebridge.message

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A message carried in the data of a bridge envelope; [type] names its kind on the bridge (the
 * key of [NativeBridgeEnvelope]'s registry).
 */
open class NativeBridgeMessage(val type: String) {
    /**
     * Writes only the fields; subclasses call this first and append their own.
     */
    open fun serialize(generator: JsonGenerator) {
        // NativeBridgeEnvelope.parse looks this key up in its registry, so a subclass that skips
        // super.serialize can't be read back.
        generator.writeStringField("type", type)
    }
}

/** A required property of [owner]: a missing key throws the parsers' IOException. */
internal fun ObjectNode.required(key: String, owner: String): JsonNode =
    get(key) ?: throw IOException("JsonParser: Property missing when parsing $owner: '$key'")

/** A required property that must be an object, parsed as [typeName]. */
internal fun ObjectNode.requiredObject(key: String, owner: String, typeName: String): ObjectNode =
    required(key, owner).let { it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing $typeName. Actual: $it") }

/** A required property that may hold null: null stays null, an object is parsed as [typeName]. */
internal fun ObjectNode.nullableObject(key: String, owner: String, typeName: String): ObjectNode? =
    required(key, owner).let { if (it.isNull) null else it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing $typeName. Actual: $it") }

/** Writes [name] as a nested object whose fields [write] produces. */
internal fun JsonGenerator.writeObject(name: String, write: (JsonGenerator) -> Unit) {
    writeFieldName(name)
    writeStartObject()
    // write must leave the generator at the nesting it found, or writeEndObject closes the wrong
    // scope.
    write(this)
    writeEndObject()
}
