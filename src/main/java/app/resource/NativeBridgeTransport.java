/*
 * Sends a NativeBridgeMessage on a given channel either with no reply, through send, or through
 * request, whose Deferred yields a reply message.
 */
package app.resource;

import com.telnetro.nativebridge.message.NativeBridgeChannelId;
import com.telnetro.nativebridge.message.NativeBridgeMessage;

import kotlinx.coroutines.Deferred;

public interface NativeBridgeTransport {
    void send(NativeBridgeMessage nativeBridgeMessage, NativeBridgeChannelId nativeBridgeChannelId);

    Deferred<NativeBridgeMessage> request(NativeBridgeMessage nativeBridgeMessage, NativeBridgeChannelId nativeBridgeChannelId);
}
