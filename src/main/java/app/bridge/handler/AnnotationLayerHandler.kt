/*
 * Sends annotation-creation notifications to the native side on the annotation-layer channel,
 * pairing the given definitions with an offset; this relies on the inherited send, so bridgeInput
 * must be set first.
 */
package app.bridge.handler

import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerOutgoingNotification
import com.telnetro.nativebridge.message.annotationlayer.ViewAnnotationDef

class AnnotationLayerHandler : BridgeChannelHandler() {

    private val channelId = NativeBridgeChannelId.ANNOTATION_LAYER

    override fun getChannelId() = channelId

    var layers = HashMap<Int, ViewerMouseListener>()

    fun createViewAnnotations(offset: Int, vararg annotations: ViewAnnotationDef) {
        // An empty vararg sends nothing, so no notification carries an empty list.
        if (annotations.isNotEmpty()) {
            val notification = AnnotationLayerOutgoingNotification.CreateViewAnnotations(
                offset,
                annotations.toList()
            )
            send(notification)
        }
    }
}
