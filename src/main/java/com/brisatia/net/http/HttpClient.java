/*
 * Bridges the core's HTTP client to Java. shared() returns a CppProxy that wraps a nonzero native
 * reference, and setPlatformService hands a Java transport down to that instance through
 * native_setPlatformService. Each proxy registers itself with NativeObjectManager when it is
 * built, and it checks its destroyed flag before forwarding a call.
 */
package com.brisatia.net.http;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The core's HTTP client. shared() returns the native instance, which sends every request through
 * the platform service set here.
 */
public abstract class HttpClient {
    public abstract void setPlatformService(HttpClientPlatformService pPlatformService);

    public static native HttpClient shared();

    public static final class CppProxy extends HttpClient
    {
        private final long nativeRef;
        /**
         * Read by the assertion in setPlatformService, which runs only when assertions are
         * enabled; a set flag then stops the call before it reaches native code.
         */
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
        public void setPlatformService(HttpClientPlatformService pPlatformService)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setPlatformService(this.nativeRef, pPlatformService);
        }
        private native void native_setPlatformService(long _nativeRef, HttpClientPlatformService pPlatformService);
    }
}
