/*
 * Holds the objectType and type that every reader-view engine event shares, and provides the field
 * writing and type parsing its subclasses reuse.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.required

/**
 * The common part of the events a reader view's engine reports: what kind of data it is
 * ([objectType]) and which event ([type]).
 */
open class ReaderViewEngineEventData(
    val objectType: EngineEventDataObjectType,
    val type: EngineEventDataType,
) {
    /** Writes only the fields; subclasses call this first. */
    open fun serialize(generator: JsonGenerator) {
        // Each field name is written here because the enum serializers write only a bare value.
        generator.writeFieldName("objectType")
        objectType.serialize(generator)
        generator.writeFieldName("type")
        type.serialize(generator)
    }

    /**
     * parseType is internal; each subclass's parse calls it with its own class name as owner.
     */
    companion object {
        /** The event [type] of [owner]'s data (required). */
        internal fun parseType(node: ObjectNode, owner: String): EngineEventDataType =
            EngineEventDataType.parse(node.required("type", owner))
    }
}
