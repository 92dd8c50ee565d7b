/*
 * Holds the API key and secret the reading system engine is licensed with, and converts them to
 * and from JSON fields for the SetLicenseOptions notification.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The reading system engine's licence
 *
 * @param apiKey The licence API key
 *
 * @param apiSecret The licence API secret
 */
public data class ReadingSystemEngineLicenseOptions(

    public val apiKey: String,

    public val apiSecret: String

) {

    /**
     * Writes only field names and values; the caller must open the enclosing object first and
     * close it afterwards.
     */
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        // The key names written here are the ones parse looks for, so renaming one side alone
        // breaks the round trip.
        generator.writeStringField("apiKey", apiKey)
        generator.writeStringField("apiSecret", apiSecret)
    }

    public companion object {
        /**
         * Both keys are required; a missing or non-text one throws.
         */
        public fun parse(node: ObjectNode): ReadingSystemEngineLicenseOptions {
            // takeIf with isTextual turns a number, a boolean or JSON null into a missing value,
            // which asText would otherwise have turned into text.
            return ReadingSystemEngineLicenseOptions(
                apiKey = node.get("apiKey")?.takeIf { it.isTextual }?.asText()
                    ?: throw IllegalArgumentException("apiKey is missing"),
                apiSecret = node.get("apiSecret")?.takeIf { it.isTextual }?.asText()
                    ?: throw IllegalArgumentException("apiSecret is missing")
            )
        }
    }
}
