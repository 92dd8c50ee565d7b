package app.resource

import android.webkit.JavascriptInterface
import com.telnetro.nativebridge.message.NativeBridgeEnvelope
import com.fasterxml.jackson.core.TreeNode
import com.fasterxml.jackson.databind.node.ObjectNode
import json.JsonSerializer

/**
 * Receives JSON-encoded native-bridge messages posted from the WebView's JavaScript and forwards
 * each decoded [NativeBridgeEnvelope] to [handleEnvelope].
 */
class JsonMessageHandler(private val handleEnvelope: (NativeBridgeEnvelope) -> Unit) {
    @JavascriptInterface
    fun handleMessage(json: String) {
        // Each call parses one complete JSON document; input that is not a JSON object makes the
        // cast below throw a ClassCastException out of this JavaScript-facing method.
        val parser = JsonSerializer.factory.createParser(json)
        parser.codec = JsonSerializer.codec

        val dataNode = parser.readValueAsTree<TreeNode>() as ObjectNode
        // Envelopes that parse to null are dropped silently, so the handler only ever sees
        // well-formed envelopes.
        NativeBridgeEnvelope.parse(dataNode)?.let { envelope ->
            handleEnvelope(envelope)
        }
    }

    companion object
}
