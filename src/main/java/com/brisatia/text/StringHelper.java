/*
 * decodeUri maps one String to another in native code and is called on the class itself; the
 * nested CppProxy only keeps a checked reference and offers no method beyond nativeDestroy.
 */
package com.brisatia.text;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * String utilities of the core. Every method is static native.
 */
public abstract class StringHelper {
    /**
     * Static, so callers need neither a proxy instance nor a native reference to use it.
     */
    public static native String decodeUri(String pValue);

    public static final class CppProxy extends StringHelper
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
