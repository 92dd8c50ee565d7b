/*
 * Carries a page console message with the console call that logged it. serialize writes the log
 * type's string after the base type field, and parse requires both fields.
 */
package com.telnetro.nativebridge.message.console

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.required

/** A console message of the page (or a bridge warning), with the console call that logged it. */
class ConsoleNotification(
    val logType: ConsoleNotificationLogType,
    val message: String,
) : NativeBridgeMessage(TYPE) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("logType")
        logType.serialize(generator)
        generator.writeStringField("message", message)
    }

    companion object {
        /**
         * Registry key for NativeBridgeEnvelope.parse.
         */
        const val TYPE = "IConsoleNotification"

        /**
         * An unknown log type string throws IOException from ConsoleNotificationLogType.parse.
         */
        fun parse(node: ObjectNode) = ConsoleNotification(
            ConsoleNotificationLogType.parse(node.required("logType", "ConsoleNotification")),
            node.required("message", "ConsoleNotification").asText(),
        )
    }
}
