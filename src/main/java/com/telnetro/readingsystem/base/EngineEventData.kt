/*
 * Defines one small event class per engine event kind, each a ReaderViewEngineEventData whose
 * objectType is fixed by the class. Every parse reads only the type field, through parseType with
 * the class name as owner, and builds the instance. The objectType in the JSON is never read here,
 * so the class chosen is what sets it. Serializing goes through the shared superclass, which
 * writes both fields.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.databind.node.ObjectNode

/*
 * The engine events a reader view (or the engine, for the licence) reports besides mouse and
 * pointer input. Each carries the common objectType and type; the app's listeners receive them as
 * they come.
 */

class ActiveGestureTypeChangedEngineEventData(type: EngineEventDataType) : ReaderViewEngineEventData(EngineEventDataObjectType.ACTIVE_GESTURE_TYPE_CHANGED_ENGINE_EVENT, type) {
    companion object {
        /**
         * Any EngineEventDataType is accepted, because nothing ties the type to the class; this
         * could hold keyup as easily as gesture.
         */
        fun parse(node: ObjectNode) = ActiveGestureTypeChangedEngineEventData(parseType(node, "ActiveGestureTypeChangedEngineEventData"))
    }
}

/**
 * Keyboard events carry no fields beyond objectType and type here, so keydown and keyup bring no
 * key data in this class.
 */
class KeyboardEngineEventData(type: EngineEventDataType) : ReaderViewEngineEventData(EngineEventDataObjectType.KEYBOARD_ENGINE_EVENT, type) {
    companion object {
        fun parse(node: ObjectNode) = KeyboardEngineEventData(parseType(node, "KeyboardEngineEventData"))
    }
}

class NavigationIntentEngineEventData(type: EngineEventDataType) : ReaderViewEngineEventData(EngineEventDataObjectType.NAVIGATION_INTENT_ENGINE_EVENT, type) {
    companion object {
        fun parse(node: ObjectNode) = NavigationIntentEngineEventData(parseType(node, "NavigationIntentEngineEventData"))
    }
}

class NavigationStartedEngineEventData(type: EngineEventDataType) : ReaderViewEngineEventData(EngineEventDataObjectType.NAVIGATION_STARTED_ENGINE_EVENT, type) {
    companion object {
        fun parse(node: ObjectNode) = NavigationStartedEngineEventData(parseType(node, "NavigationStartedEngineEventData"))
    }
}

class NavigationEndedEngineEventData(type: EngineEventDataType) : ReaderViewEngineEventData(EngineEventDataObjectType.NAVIGATION_ENDED_ENGINE_EVENT, type) {
    companion object {
        fun parse(node: ObjectNode) = NavigationEndedEngineEventData(parseType(node, "NavigationEndedEngineEventData"))
    }
}

class RendererScrollEngineEventData(type: EngineEventDataType) : ReaderViewEngineEventData(EngineEventDataObjectType.RENDERER_SCROLL_ENGINE_EVENT, type) {
    companion object {
        fun parse(node: ObjectNode) = RendererScrollEngineEventData(parseType(node, "RendererScrollEngineEventData"))
    }
}

class SelectionChangedEngineEventData(type: EngineEventDataType) : ReaderViewEngineEventData(EngineEventDataObjectType.SELECTION_CHANGED_ENGINE_EVENT, type) {
    companion object {
        fun parse(node: ObjectNode) = SelectionChangedEngineEventData(parseType(node, "SelectionChangedEngineEventData"))
    }
}

/**
 * The licence event shares the reader-view base class even though the engine reports it, so it
 * serializes the same two fields.
 */
class LicenseEngineEventData(type: EngineEventDataType) : ReaderViewEngineEventData(EngineEventDataObjectType.LICENSE_ENGINE_EVENT, type) {
    companion object {
        fun parse(node: ObjectNode) = LicenseEngineEventData(parseType(node, "LicenseEngineEventData"))
    }
}
