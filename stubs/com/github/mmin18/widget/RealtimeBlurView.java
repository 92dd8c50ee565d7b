/*
 * Stand-in for RealtimeBlurView (com.github.mmin18:realtimeblurview), which no registry serves:
 * a plain view that covers what is behind it with a translucent overlay instead of blurring it.
 * Only what the app uses: the layout constructors.
 */
package com.github.mmin18.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RealtimeBlurView extends View {

    /** The overlay: white at about 70% opacity, as the blur's default overlay colour. */
    private static final int OVERLAY_COLOR = 0xAAFFFFFF;

    public RealtimeBlurView(Context context) {
        this(context, null);
    }

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The overlay colour is fixed here, and attrs are only passed to View; the library view
        // reads its overlay colour from attrs.
        setBackgroundColor(OVERLAY_COLOR);
    }
}
