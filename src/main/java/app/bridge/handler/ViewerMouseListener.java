/*
 * Receives mouse events tagged with a view id, that view's mouse-enabled toggles, and notice of
 * dispatched events.
 */
package app.bridge.handler;

import com.telnetro.readingsystem.base.MouseEngineEventData;

public interface ViewerMouseListener {
    void onMouseEvent(int viewId, MouseEngineEventData mouseEngineEventData);

    void onMouseEnabledChanged(int viewId, boolean enabled);

    void onMouseEventDispatched(int viewId, MouseEngineEventData mouseEngineEventData);
}
