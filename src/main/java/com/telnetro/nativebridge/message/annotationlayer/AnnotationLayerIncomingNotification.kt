/*
 * Defines the annotation-layer notifications that cross the native bridge, with one subclass per
 * event: click, context menu and in-view change. Each fixes its message type string through the
 * NativeBridgeMessage constructor and carries a layer id and a view annotation id. Its serialize
 * calls the base serialize before writing its own fields to a JsonGenerator. Its companion parse
 * rebuilds the instance from an ObjectNode. Parsing is strict: every property is required, and any
 * absent one raises an IOException naming the class and the property.
 */
package com.telnetro.nativebridge.message.annotationlayer

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import json.JsonHelper
import java.io.IOException

/**
 * The type string goes to NativeBridgeMessage unchanged. Because the class is sealed, the three
 * nested classes are its only subclasses, so a when over them can be exhaustive.
 */
sealed class AnnotationLayerIncomingNotification(
  type: String
) : NativeBridgeMessage(type) {

  class ViewAnnotationClickEvent(
    val layerId: Int,
    val viewAnnotationId: Int,
    val clickEvent: MouseEngineEventData
  ) : AnnotationLayerIncomingNotification(
    type = "IAnnotationLayerViewAnnotationClickEventNotification",
  ) {

    /**
     * The base serializer runs first, so its fields come before this message's own fields in the
     * output.
     */
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("layerId"); generator.writeNumber(layerId)
      generator.writeFieldName("viewAnnotationId"); JsonHelper.writeObjectField(generator, viewAnnotationId, "clickEvent"); clickEvent.serialize(generator); generator.writeEndObject()
    }

    companion object {
      fun parse(node: ObjectNode): ViewAnnotationClickEvent {
        // Only absence throws. A present value that is non-numeric or JSON null is turned into 0
        // by asInt and is not rejected.
        val layerId = node["layerId"]?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationClickEvent: 'layerId'")
        val viewAnnotationId = node["viewAnnotationId"]?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationClickEvent: 'viewAnnotationId'")
        // The nested event is checked in two stages. A missing property and a non-object value,
        // such as a number or an array, give separate IOExceptions, and the second puts the
        // offending node's text in its message. Only an ObjectNode reaches
        // MouseEngineEventData.parse.
        val clickEvent = run { val child = node["clickEvent"] ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationClickEvent: 'clickEvent'"); val childObject = child as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing MouseEngineEventData. Actual: ${child}"); MouseEngineEventData.parse(childObject) }

        return ViewAnnotationClickEvent(
          layerId = layerId,
          viewAnnotationId = viewAnnotationId,
          clickEvent = clickEvent
        )
      }
    }
  }

  class ViewAnnotationContextMenuEvent(
    val layerId: Int,
    val viewAnnotationId: Int,
    val contextMenuEvent: MouseEngineEventData
  ) : AnnotationLayerIncomingNotification(
    type = "IAnnotationLayerViewAnnotationContextMenuEventNotification",
  ) {

    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("layerId"); generator.writeNumber(layerId)
      generator.writeFieldName("viewAnnotationId"); JsonHelper.writeObjectField(generator, viewAnnotationId, "contextMenuEvent"); contextMenuEvent.serialize(generator); generator.writeEndObject()
    }

    companion object {
      /**
       * Follows the same rules as ViewAnnotationClickEvent.parse. Only the nested property name,
       * contextMenuEvent, and the class named in the error messages differ.
       */
      fun parse(node: ObjectNode): ViewAnnotationContextMenuEvent {
        val layerId = node["layerId"]?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationContextMenuEvent: 'layerId'")
        val viewAnnotationId = node["viewAnnotationId"]?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationContextMenuEvent: 'viewAnnotationId'")
        val contextMenuEvent = run { val child = node["contextMenuEvent"] ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationContextMenuEvent: 'contextMenuEvent'"); val childObject = child as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing MouseEngineEventData. Actual: ${child}"); MouseEngineEventData.parse(childObject) }

        return ViewAnnotationContextMenuEvent(
          layerId = layerId,
          viewAnnotationId = viewAnnotationId,
          contextMenuEvent = contextMenuEvent
        )
      }
    }
  }

  class ViewAnnotationInView(
    val layerId: Int,
    val viewAnnotationId: Int,
    val inView: Boolean
  ) : AnnotationLayerIncomingNotification(
    type = "IAnnotationLayerViewAnnotationInViewNotification",
  ) {

    /**
     * Unlike the other two subclasses, this one writes only scalar fields, so its output has no
     * nested event object.
     */
    override fun serialize(generator: JsonGenerator) {
      super.serialize(generator)
      generator.writeFieldName("layerId"); generator.writeNumber(layerId)
      generator.writeFieldName("viewAnnotationId"); generator.writeNumber(viewAnnotationId)
      generator.writeFieldName("inView"); generator.writeBoolean(inView)
    }

    companion object {
      fun parse(node: ObjectNode): ViewAnnotationInView {
        val layerId = node["layerId"]?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationInView: 'layerId'")
        val viewAnnotationId = node["viewAnnotationId"]?.asInt() ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationInView: 'viewAnnotationId'")
        // A present non-boolean value is turned into a boolean by asBoolean, for example 0 gives
        // false, and is not rejected. Only a missing inView throws.
        val inView = node["inView"]?.asBoolean() ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationInView: 'inView'")

        return ViewAnnotationInView(
          layerId = layerId,
          viewAnnotationId = viewAnnotationId,
          inView = inView
        )
      }
    }
  }
}
