/*
 * Static JNI entry points for building, re-identifying and completing Event records, with a
 * CppProxy that ties a native pointer to a Java object through NativeObjectManager.
 */
package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Event;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every method is static native. Events are immutable records, so changeId returns a copy; the
 * stored row is what setEventProcessingAsDone marks.
 */
public abstract class EventHelper {
    /**
     * Both arguments go to native code unchanged; the Java side adds no check for a null name or
     * null data.
     */
    public static native Event createWithData(String pName, HashMap<String, String> pData);

    public static native Event changeId(Event pEvent, long pId);

    /**
     * Returns nothing, so a caller cannot tell from here whether the update succeeded.
     */
    public static native void setEventProcessingAsDone(Event pEvent);

    public static final class CppProxy extends EventHelper
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        /**
         * Rejects a zero native reference before storing it, then registers this proxy with
         * NativeObjectManager under that reference.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }
        public static native void nativeDestroy(long nativeRef);
    }
}
