package app.resource

import com.telnetro.nativebridge.message.NativeBridgeMessage
import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine that answers one request of the page: the bridge handles [data] and sends its
 * answer under the request's [id].
 */
@Suppress("FunctionName")
fun RequestHandlingCoroutine(
    data: NativeBridgeMessage,
    bridge: NativeBridge,
    id: Int,
): suspend CoroutineScope.() -> Unit = {
    bridge.handleRequest(data, id)
}
