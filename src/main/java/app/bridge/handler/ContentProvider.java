/*
 * Resolves an integer resource id to a ContentResource for callers.
 */
package app.bridge.handler;

import app.renlenex.ContentResource;

public interface ContentProvider {
    ContentResource getResource(int resourceId);
}
