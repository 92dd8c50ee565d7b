/*
 * Maps an integer resource id to a SyncMediaPlayerImpl for the caller.
 */
package app.bridge.handler;

import app.renlenex.SyncMediaPlayerImpl;

public interface ResourceLookup {
    SyncMediaPlayerImpl lookupResource(int resourceId);
}
