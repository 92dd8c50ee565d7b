/*
 * Java face of a native module: isKidsMode is resolved through JNI on every call, and the nested
 * CppProxy wraps a native object pointer registered with NativeObjectManager.
 */
package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every method is static native, so the application state it reports is kept on the native side.
 */
public abstract class ApplicationDataHelper {
    /**
     * Nothing is cached on the Java side; calling this before the native library is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native boolean isKidsMode();

    public static final class CppProxy extends ApplicationDataHelper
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
