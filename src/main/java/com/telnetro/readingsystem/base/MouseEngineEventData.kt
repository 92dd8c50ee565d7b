/*
 * Moves a mouse engine event between Kotlin and JSON with Jackson. serialize appends the event's
 * own fields into a JSON object the caller has already opened, after the fields written by the
 * superclass. parse rebuilds the event from an ObjectNode and requires every property except
 * objectType. Nested values delegate to their types' own serialize and parse, and the target picks
 * between two parsers by its objectType text. Because serialize writes each key even when its
 * value is null, its output carries every own property that parse insists on.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Immutable event data. objectType defaults to MOUSE_ENGINE_EVENT, so a plain mouse event need not
 * name it, while the class stays open and subclasses can pass another value. objectType and type
 * go to ReaderViewEngineEventData, and the remaining fields are this class's own. Only
 * mediaResource and target among them are nullable.
 */
public open class MouseEngineEventData(objectType: EngineEventDataObjectType = EngineEventDataObjectType.MOUSE_ENGINE_EVENT, type: EngineEventDataType, public val buttons: Int, public val clientX: Double, public val clientY: Double, public val ctrlKey: Boolean, public val mediaResource: EngineEventMediaResourceData?, public val metaKey: Boolean, public val pageX: Double, public val pageY: Double, public val readerDocumentEventState: ReaderDocumentEventState, public val relativeClientX: Double, public val relativeClientY: Double, public val relativeScreenX: Double, public val relativeScreenY: Double, public val screenX: Double, public val screenY: Double, public val target: EngineEventTargetData?, public val userGenerated: Boolean) : ReaderViewEngineEventData(objectType, type) {
    /**
     * Writes only field-name/value pairs and never a start or end of object for this event itself,
     * so the caller must open the object before calling and close it afterwards. The superclass
     * runs first, so its fields precede these in the output. The order here follows the
     * constructor's, though parse does not depend on order.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("buttons")
        generator.writeNumber(this.buttons)
        generator.writeFieldName("clientX")
        generator.writeNumber(this.clientX)
        generator.writeFieldName("clientY")
        generator.writeNumber(this.clientY)
        generator.writeFieldName("ctrlKey")
        generator.writeBoolean(this.ctrlKey)
        val mediaResource = this.mediaResource
        // A present media resource is wrapped in its own start and end object because its
        // serialize, like this one, writes only fields. A missing one is written as an explicit
        // null rather than skipped, since parse throws when the key is absent.
        if (null != mediaResource) {
            generator.writeFieldName("mediaResource")
            generator.writeStartObject()
            mediaResource.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("mediaResource")
        }
        generator.writeFieldName("metaKey")
        generator.writeBoolean(this.metaKey)
        generator.writeFieldName("pageX")
        generator.writeNumber(this.pageX)
        generator.writeFieldName("pageY")
        generator.writeNumber(this.pageY)
        generator.writeFieldName("readerDocumentEventState")
        // No start or end object is written around this value, unlike mediaResource and target, so
        // this serialize must emit one complete JSON value by itself right after the field name.
        this.readerDocumentEventState.serialize(generator)
        generator.writeFieldName("relativeClientX")
        generator.writeNumber(this.relativeClientX)
        generator.writeFieldName("relativeClientY")
        generator.writeNumber(this.relativeClientY)
        generator.writeFieldName("relativeScreenX")
        generator.writeNumber(this.relativeScreenX)
        generator.writeFieldName("relativeScreenY")
        generator.writeNumber(this.relativeScreenY)
        generator.writeFieldName("screenX")
        generator.writeNumber(this.screenX)
        generator.writeFieldName("screenY")
        generator.writeNumber(this.screenY)
        val target = this.target
        // Same wrapping and explicit-null rule as mediaResource, which keeps the target key
        // present for parse.
        if (null != target) {
            generator.writeFieldName("target")
            generator.writeStartObject()
            target.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("target")
        }
        generator.writeFieldName("userGenerated")
        generator.writeBoolean(this.userGenerated)
    }
    public companion object {
        /**
         * Reads each property by name, so key order in the input does not matter and extra keys
         * are ignored. Properties are checked in the order written here, so when several are
         * missing the IOException names the first of them in this sequence, for example 'type'
         * before 'buttons'.
         */
        public fun parse(node: ObjectNode): MouseEngineEventData {
            val objectType = run {
                // objectType is the only property with a default: when absent it becomes
                // MOUSE_ENGINE_EVENT. When present, whatever value EngineEventDataObjectType.parse
                // returns is kept, even when it names another event type.
                val objectTypeNode = node.get("objectType")
                if (null != objectTypeNode) {
                    EngineEventDataObjectType.parse(objectTypeNode)
                } else {
                    EngineEventDataObjectType.MOUSE_ENGINE_EVENT
                }
            }
            val type = run {
                val typeNode = node.get("type")
                if (null != typeNode) {
                    EngineEventDataType.parse(typeNode)
                } else {
                    throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'type'")
                }
            }
            val buttons = run {
                val buttonsNode = node.get("buttons")
                if (null != buttonsNode) {
                    // Jackson's asInt coerces rather than validates: a JSON null or text that is
                    // not a number yields 0, and true yields 1, so only a missing key throws here.
                    // asDouble and asBoolean below behave the same way, giving 0.0 or false.
                    buttonsNode.asInt()
                } else {
                    throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'buttons'")
                }
            }
            val clientX = run {
                val clientXNode = node.get("clientX")
                if (null != clientXNode) {
                    clientXNode.asDouble()
                } else {
                    throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'clientX'")
                }
            }
            val clientY = run {
                val clientYNode = node.get("clientY")
                if (null != clientYNode) {
                    clientYNode.asDouble()
                } else {
                    throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'clientY'")
                }
            }
            val ctrlKey = run {
                val ctrlKeyNode = node.get("ctrlKey")
                if (null != ctrlKeyNode) {
                    ctrlKeyNode.asBoolean()
                } else {
                    throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'ctrlKey'")
                }
            }
            val mediaResource = run {
                val mediaResourceNode = node.get("mediaResource")
                if (null != mediaResourceNode) {
                    // Three cases: an absent key throws, an explicit JSON null gives a null media
                    // resource, and any non-object value such as a string or array throws with the
                    // offending node in the message.
                    if (mediaResourceNode.isNull) {
                        null
                    } else if (mediaResourceNode is ObjectNode) {
                        EngineEventMediaResourceData.parse(mediaResourceNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing EngineEventMediaResourceData. Actual: " + mediaResourceNode)
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'mediaResource'")
                }
            }
            val metaKey = run {
                val metaKeyNode = node.get("metaKey")
                if (null != metaKeyNode) {
                    metaKeyNode.asBoolean()
                } else {
                    throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'metaKey'")
                }
            }
            val pageX = run {
                val pageXNode = node.get("pageX")
                if (null != pageXNode) {
                    pageXNode.asDouble()
                } else {
                    throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'pageX'")
                }
            }
            val pageY = run {
                val pageYNode = node.get("pageY")
                if (null != pageYNode) {
                    pageYNode.asDouble()
                } else {
                    throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'pageY'")
                }
            }
            // Unlike the two nullable fields, this node is passed on without checking for an
            // object or for null, leaving its shape to ReaderDocumentEventState.parse.
            val readerDocumentEventState = run {
                val readerDocumentEventStateNode = node.get("readerDocumentEventState")
                if (null != readerDocumentEventStateNode) {
                    ReaderDocumentEventState.parse(readerDocumentEventStateNode)
                } else {
                    throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'readerDocumentEventState'")
                }
            }
            val relativeClientX = run {
                val relativeClientXNode = node.get("relativeClientX")
                if (null != relativeClientXNode) {
                    relativeClientXNode.asDouble()
                } else {
                    throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'relativeClientX'")
                }
            }
            val relativeClientY = run {
                val relativeClientYNode = node.get("relativeClientY")
                if (null != relativeClientYNode) {
                    relativeClientYNode.asDouble()
                } else {
                    throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'relativeClientY'")
                }
            }
            val relativeScreenX = run {
                val relativeScreenXNode = node.get("relativeScreenX")
                if (null != relativeScreenXNode) {
                    relativeScreenXNode.asDouble()
                } else {
                    throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'relativeScreenX'")
                }
            }
            val relativeScreenY = run {
                val relativeScreenYNode = node.get("relativeScreenY")
                if (null != relativeScreenYNode) {
                    relativeScreenYNode.asDouble()
                } else {
                    throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'relativeScreenY'")
                }
            }
            val screenX = run {
                val screenXNode = node.get("screenX")
                if (null != screenXNode) {
                    screenXNode.asDouble()
                } else {
                    throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'screenX'")
                }
            }
            val screenY = run {
                val screenYNode = node.get("screenY")
                if (null != screenYNode) {
                    screenYNode.asDouble()
                } else {
                    throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'screenY'")
                }
            }
            val target = run {
                val targetNode = node.get("target")
                if (null != targetNode) {
                    if (targetNode.isNull) {
                        null
                    } else if (targetNode is ObjectNode) {
                        // The nested objectType text picks the parser: ENGINE_EVENT_TARGET builds
                        // a plain EngineEventTargetData, and SYNC_MEDIA_SEGMENT_TARGET builds a
                        // SyncMediaSegmentTargetData, which must be a subtype to fit the target
                        // field. Any other text, for example a lowercase spelling, throws with the
                        // value quoted.
                        targetNode["objectType"].asText()
                            .let { subtypeValue ->
                                when (subtypeValue) {
                                    "ENGINE_EVENT_TARGET" -> {
                                        EngineEventTargetData.parse(targetNode)
                                    }
                                    "SYNC_MEDIA_SEGMENT_TARGET" -> {
                                        SyncMediaSegmentTargetData.parse(targetNode)
                                    }
                                    else -> {
                                        throw IOException("JsonParser: Unknown subtype value when parsing EngineEventTargetData: '$subtypeValue'")
                                    }
                                }
                            }
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing EngineEventTargetData. Actual: " + targetNode)
                    }
                } else {
                    throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'target'")
                }
            }
            val userGenerated = run {
                val userGeneratedNode = node.get("userGenerated")
                if (null != userGeneratedNode) {
                    userGeneratedNode.asBoolean()
                } else {
                    throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'userGenerated'")
                }
            }
            // Arguments are positional, so their order must match the constructor's parameter list
            // exactly; swapping two Double coordinates such as pageX and pageY would still
            // compile.
            return MouseEngineEventData(objectType, type, buttons, clientX, clientY, ctrlKey, mediaResource, metaKey, pageX, pageY, readerDocumentEventState, relativeClientX, relativeClientY, relativeScreenX, relativeScreenY, screenX, screenY, target, userGenerated)
        }
    }
}
