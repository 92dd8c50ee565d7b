/*
 * Exposes destroy plus getters returning a TtsChannel, SyncMediaChannel, LayoutHandler and
 * ContentPositionTimelineHandler.
 */
package app.bridge.handler;

public interface ReadingSystemHolder {
    void destroy();

    TtsChannel getReaderView();

    SyncMediaChannel getNavigation();

    LayoutHandler getSelection();

    ContentPositionTimelineHandler getSettings();
}
