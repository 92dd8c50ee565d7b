/*
 * Carries the engine's licence traffic in both directions: the page reports licence checks through
 * LicenseEvent, and this side sets the licence with SetLicenseOptions. Each class writes the base
 * fields through super.serialize, then nests its payload as an object. Its parse reads that object
 * back through requiredObject and the payload type's own parse.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.requiredObject
import com.telnetro.nativebridge.message.writeObject
import com.telnetro.readingsystem.base.LicenseEngineEventData

/** The engine's notifications about itself. */
sealed class ReadingSystemEngineIncomingNotification(type: String) : NativeBridgeMessage(type) {
    /** The engine checked the licence. */
    class LicenseEvent(val licenseEvent: LicenseEngineEventData) : ReadingSystemEngineIncomingNotification(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // licenseEvent.serialize is given the generator inside writeObject, so it writes into
            // the object under the licenseEvent key.
            generator.writeObject("licenseEvent") { licenseEvent.serialize(it) }
        }

        companion object {
            const val TYPE = "IReadingSystemEngineLicenseEventNotification"

            fun parse(node: ObjectNode) =
                LicenseEvent(LicenseEngineEventData.parse(node.requiredObject("licenseEvent", "LicenseEvent", "LicenseEngineEventData")))
        }
    }
}

/** Notifications to the engine about itself. */
sealed class ReadingSystemEngineOutgoingNotification(type: String) : NativeBridgeMessage(type) {
    /** The licence the engine runs under. */
    class SetLicenseOptions(val licenseOptions: ReadingSystemEngineLicenseOptions) : ReadingSystemEngineOutgoingNotification(TYPE) {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // ReadingSystemEngineLicenseOptions.serialize writes only bare fields, so it relies on
            // writeObject to open the licenseOptions object around them.
            generator.writeObject("licenseOptions") { licenseOptions.serialize(it) }
        }

        companion object {
            const val TYPE = "IReadingSystemEngineSetLicenseOptionsNotification"

            fun parse(node: ObjectNode) = SetLicenseOptions(
                ReadingSystemEngineLicenseOptions.parse(node.requiredObject("licenseOptions", "SetLicenseOptions", "ReadingSystemEngineLicenseOptions")),
            )
        }
    }
}
