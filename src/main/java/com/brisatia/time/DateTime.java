/*
 * Reads the clock and formats dates in native code: a Date for now, now as seconds or milliseconds
 * in a String, and a given Date turned into a String.
 */
package com.brisatia.time;

import com.snapchat.djinni.NativeObjectManager;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Clock and date formatting of the core. Every method is static native; the timestamps are
 * Unix time as decimal text.
 */
public abstract class DateTime {
    public static native Date getCurrentDateTime();

    /**
     * Returned as a String rather than a long, so callers that need arithmetic must parse it
     * themselves.
     */
    public static native String getCurrentTimestampInSecondsAsString();

    public static native String getCurrentTimestampInMillisecondsAsString();

    /**
     * Only the Date is passed, so the output pattern and time zone are not set from Java but
     * chosen by the native code.
     */
    public static native String getStringFromDateTime(Date pDateTime);

    public static final class CppProxy extends DateTime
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
