/*
 * shared() returns a Logger whose CppProxy passes setPlatformService and setLevel arguments to
 * native code along with the proxy's reference; the five static message calls need no instance and
 * take only the text.
 */
package com.brisatia.util;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The core's logger. The static v/d/i/w/e calls are filtered by the level set on shared() and then
 * passed to its platform service; before a platform service is set, nothing is written.
 */
public abstract class Logger {
    public abstract void setPlatformService(LoggerPlatformService pPlatformService);

    public abstract void setLevel(LoggerLevel pLevel);

    public static native Logger shared();

    public static native void v(String pMessage);

    public static native void d(String pMessage);

    public static native void i(String pMessage);

    public static native void w(String pMessage);

    public static native void e(String pMessage);

    public static final class CppProxy extends Logger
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

        @Override
        public void setPlatformService(LoggerPlatformService pPlatformService)
        {
            // Java runs this check only when assertions are enabled; otherwise the call goes
            // straight to native code.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Passes this.nativeRef as the first argument, so the native side receives the
            // reference this proxy was built with.
            native_setPlatformService(this.nativeRef, pPlatformService);
        }
        private native void native_setPlatformService(long _nativeRef, LoggerPlatformService pPlatformService);

        @Override
        public void setLevel(LoggerLevel pLevel)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Forwards the level with the proxy's own reference, just as setPlatformService does;
            // the native code decides from this value which messages pass.
            native_setLevel(this.nativeRef, pLevel);
        }
        private native void native_setLevel(long _nativeRef, LoggerLevel pLevel);
    }
}
