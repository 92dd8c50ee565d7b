/*
 * Represents a pointer input event as a MouseEngineEventData with three extra pointer fields, and
 * converts it to and from JSON with Jackson. serialize lets the parent write the shared mouse
 * fields and then appends isPrimary, pointerId and pointerType to the same object. The caller must
 * therefore already have opened a JSON object and must close it afterwards. parse does the
 * reverse: it reads each field from an ObjectNode by name, hands nested values to their own types'
 * parse functions, and builds the instance through the full constructor.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * All parameters except the last three go unchanged to MouseEngineEventData; only isPrimary,
 * pointerId and pointerType are stored here as properties. objectType defaults to
 * POINTER_ENGINE_EVENT, so callers building a pointer event need not pass it.
 */
class PointerEngineEventData(
        objectType: EngineEventDataObjectType = EngineEventDataObjectType.POINTER_ENGINE_EVENT,
        type: EngineEventDataType,
        buttons: Int,
        clientX: Double,
        clientY: Double,
        ctrlKey: Boolean,
        mediaResource: EngineEventMediaResourceData?,
        metaKey: Boolean,
        pageX: Double,
        pageY: Double,
        readerDocumentEventState: ReaderDocumentEventState,
        relativeClientX: Double,
        relativeClientY: Double,
        relativeScreenX: Double,
        relativeScreenY: Double,
        screenX: Double,
        screenY: Double,
        target: EngineEventTargetData?,
        userGenerated: Boolean,

        val isPrimary: Boolean,

        val pointerId: Int,

        val pointerType: String) : MouseEngineEventData(objectType, type, buttons, clientX, clientY, ctrlKey, mediaResource, metaKey, pageX, pageY, readerDocumentEventState, relativeClientX, relativeClientY, relativeScreenX, relativeScreenY, screenX, screenY, target, userGenerated) {

    override
    fun serialize(generator: JsonGenerator) {
        // Runs first so the inherited fields come before the pointer fields in the output. The
        // method writes field names and values only and never opens or closes an object.
        super.serialize(generator)

        generator.writeFieldName("isPrimary")
        generator.writeBoolean(isPrimary)
        generator.writeFieldName("pointerId")
        generator.writeNumber(pointerId)
        generator.writeFieldName("pointerType")
        generator.writeString(pointerType)
    }

    companion object {
        fun parse(node: ObjectNode): PointerEngineEventData {
            // objectType is the only optional property: when the key is absent, the same
            // POINTER_ENGINE_EVENT default as the constructor is used. Every other key must be
            // present, or an IOException naming the missing key is thrown.
            val objectType_node = node["objectType"]
            val objectType = if (objectType_node == null) {
                EngineEventDataObjectType.POINTER_ENGINE_EVENT
            } else {
                EngineEventDataObjectType.parse(objectType_node)
            }
            val type_node = node["type"] ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'type'")
            val type = EngineEventDataType.parse(type_node)
            val buttons_node = node["buttons"] ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'buttons'")
            // asInt converts rather than checks: a present value that is not numeric, such as the
            // string "abc", yields 0 instead of an error. The asDouble and asBoolean calls below
            // behave the same way and fall back to 0.0 and false.
            val buttons = buttons_node.asInt()
            val clientX_node = node["clientX"] ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'clientX'")
            val clientX = clientX_node.asDouble()
            val clientY_node = node["clientY"] ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'clientY'")
            val clientY = clientY_node.asDouble()
            val ctrlKey_node = node["ctrlKey"] ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'ctrlKey'")
            val ctrlKey = ctrlKey_node.asBoolean()
            val mediaResource_node = node["mediaResource"] ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'mediaResource'")
            // The key must exist, but a JSON null is accepted and becomes a Kotlin null. Any value
            // that is neither null nor an object, for example a string, is rejected with an
            // IOException.
            val mediaResource = if (mediaResource_node.isNull) {
                null
            } else {
                when (mediaResource_node) {
                    is ObjectNode -> EngineEventMediaResourceData.parse(mediaResource_node)
                    else -> throw IOException("JsonParser: Expected an object when parsing EngineEventMediaResourceData. Actual: $mediaResource_node")
                }
            }
            val metaKey_node = node["metaKey"] ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'metaKey'")
            val metaKey = metaKey_node.asBoolean()
            val pageX_node = node["pageX"] ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'pageX'")
            val pageX = pageX_node.asDouble()
            val pageY_node = node["pageY"] ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'pageY'")
            val pageY = pageY_node.asDouble()
            val readerDocumentEventState_node = node["readerDocumentEventState"] ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'readerDocumentEventState'")
            val readerDocumentEventState = ReaderDocumentEventState.parse(readerDocumentEventState_node)
            val relativeClientX_node = node["relativeClientX"] ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'relativeClientX'")
            val relativeClientX = relativeClientX_node.asDouble()
            val relativeClientY_node = node["relativeClientY"] ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'relativeClientY'")
            val relativeClientY = relativeClientY_node.asDouble()
            val relativeScreenX_node = node["relativeScreenX"] ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'relativeScreenX'")
            val relativeScreenX = relativeScreenX_node.asDouble()
            val relativeScreenY_node = node["relativeScreenY"] ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'relativeScreenY'")
            val relativeScreenY = relativeScreenY_node.asDouble()
            val screenX_node = node["screenX"] ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'screenX'")
            val screenX = screenX_node.asDouble()
            val screenY_node = node["screenY"] ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'screenY'")
            val screenY = screenY_node.asDouble()
            val target_node = node["target"] ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'target'")
            val target = if (target_node.isNull) {
                null
            } else {
                when (target_node) {
                    is ObjectNode -> {
                        // EngineEventTargetData has subtypes, so the text of the nested objectType
                        // picks the parser. ENGINE_EVENT_TARGET gives the base type,
                        // SYNC_MEDIA_SEGMENT_TARGET gives SyncMediaSegmentTargetData, and any
                        // other value throws IOException.
                        val subtype_node = target_node["objectType"].asText()
                        when (subtype_node) {
                            "ENGINE_EVENT_TARGET" -> EngineEventTargetData.parse(target_node)
                            "SYNC_MEDIA_SEGMENT_TARGET" -> SyncMediaSegmentTargetData.parse(target_node)
                            else -> throw IOException("JsonParser: Unknown subtype value when parsing EngineEventTargetData: '$subtype_node'")
                        }
                    }
                    else -> throw IOException("JsonParser: Expected an object when parsing EngineEventTargetData. Actual: $target_node")
                }
            }
            val userGenerated_node = node["userGenerated"] ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'userGenerated'")
            val userGenerated = userGenerated_node.asBoolean()
            // The three pointer-specific properties are read last, the same order serialize writes
            // them in, although lookup by key does not depend on order.
            val isPrimary_node = node["isPrimary"] ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'isPrimary'")
            val isPrimary = isPrimary_node.asBoolean()
            val pointerId_node = node["pointerId"] ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'pointerId'")
            val pointerId = pointerId_node.asInt()
            val pointerType_node = node["pointerType"] ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'pointerType'")
            val pointerType = pointerType_node.asText()
            // Arguments are passed by position in constructor order, so any change to the
            // constructor's parameter order must be repeated here.
            return PointerEngineEventData(objectType, type, buttons, clientX, clientY, ctrlKey, mediaResource, metaKey, pageX, pageY, readerDocumentEventState, relativeClientX, relativeClientY, relativeScreenX, relativeScreenY, screenX, screenY, target, userGenerated, isPrimary, pointerId, pointerType)
        }
    }

}
