/*
 * Gives Java the core's native local storage. defaultStorage() is a native call that returns a
 * LocalStorage, and CppProxy forwards removeAllDownloads, the only operation offered here, to
 * native code with its stored native pointer.
 */
package com.brisatia.core;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The core's local storage. defaultStorage() returns the native instance.
 */
public abstract class LocalStorage {
    public abstract void removeAllDownloads();

    public static native LocalStorage defaultStorage();

    public static final class CppProxy extends LocalStorage
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        /**
         * A zero pointer is refused; any other pointer is kept and registered with
         * NativeObjectManager.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }
        public static native void nativeDestroy(long nativeRef);

        @Override
        public void removeAllDownloads()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeAllDownloads(this.nativeRef);
        }
        private native void native_removeAllDownloads(long _nativeRef);
    }
}
