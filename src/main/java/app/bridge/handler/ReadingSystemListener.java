/*
 * Declares the callbacks an implementer receives for reader events: transform, gesture, keyboard,
 * mouse and pointer input, navigation start, intent and end, page and page-progression changes,
 * reader view state, reading position and visible range, renderer and view scrolling, selection,
 * visible pages and zoom. Each method takes one value and returns nothing, so an implementer
 * cannot alter or refuse an event through a return value.
 */
package app.bridge.handler;

import com.telnetro.core.locator.SimpleLocatorData;
import com.telnetro.nativebridge.message.view.ViewRendererScrollEventNotificationEventType;
import com.telnetro.readingsystem.base.ActiveGestureTypeChangedEngineEventData;
import com.telnetro.readingsystem.base.KeyboardEngineEventData;
import com.telnetro.readingsystem.base.MouseEngineEventData;
import com.telnetro.readingsystem.base.NavigationEndedEngineEventData;
import com.telnetro.readingsystem.base.NavigationIntentEngineEventData;
import com.telnetro.readingsystem.base.NavigationStartedEngineEventData;
import com.telnetro.readingsystem.base.PageProgressionTimelineData;
import com.telnetro.readingsystem.base.PageProgressionTimelineRangeData;
import com.telnetro.readingsystem.base.PointerEngineEventData;
import com.telnetro.readingsystem.base.ReaderViewStateData;
import com.telnetro.readingsystem.base.RendererScrollEngineEventData;
import com.telnetro.readingsystem.base.SelectionChangedEngineEventData;
import com.telnetro.readingsystem.base.TransformData;
import com.telnetro.readingsystem.base.VisiblePageData;

import java.util.List;

public interface ReadingSystemListener {
    void onActiveTransformChanged(TransformData transformData);

    void onActiveGestureTypeChanged(ActiveGestureTypeChangedEngineEventData activeGestureTypeChangedEngineEventData);

    void onKeyboardEvent(KeyboardEngineEventData keyboardEngineEventData);

    void onMouseEvent(MouseEngineEventData mouseEngineEventData);

    void onNavigationEnded(NavigationEndedEngineEventData navigationEndedEngineEventData);

    void onNavigationIntent(NavigationIntentEngineEventData navigationIntentEngineEventData);

    void onNavigationStarted(NavigationStartedEngineEventData navigationStartedEngineEventData);

    /**
     * Receives a bare int page value; this interface sets no base or range for it.
     */
    void onPageChanged(int page);

    void onPageProgressionTimeline(PageProgressionTimelineData pageProgressionTimelineData);

    void onPageProgressionTimelineRange(PageProgressionTimelineRangeData pageProgressionTimelineRangeData);

    void onPointerEvent(PointerEngineEventData pointerEngineEventData);

    void onReaderViewStateChanged(ReaderViewStateData readerViewStateData);

    /**
     * Takes the same SimpleLocatorData type as onVisibleRangeChanged, so implementers tell the two
     * apart only by which method was called.
     */
    void onReadingPositionChanged(SimpleLocatorData simpleLocatorData);

    void onRendererScroll(RendererScrollEngineEventData rendererScrollEngineEventData);

    void onSelectionChanged(SelectionChangedEngineEventData selectionChangedEngineEventData);

    void onViewScrollNotification(ViewRendererScrollEventNotificationEventType viewRendererScrollEventNotificationEventType);

    /**
     * Receives the whole list of VisiblePageData in one call rather than one call per page.
     */
    void onVisiblePagesChanged(List<VisiblePageData> list);

    void onVisibleRangeChanged(SimpleLocatorData simpleLocatorData);

    /**
     * Zoom arrives as a double with no range set by this interface.
     */
    void onZoomChanged(double zoom);
}
