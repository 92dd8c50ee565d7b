/*
 * Holds application identifier strings as constants on an abstract class, with a nested proxy type
 * that wraps a nonzero native pointer and registers it with djinni's NativeObjectManager.
 */
package com.brisatia.enumerator;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AppIdEnum {
    public static final String BRISATIA_ANDROID = "br.com.brisatia.ubookapp";

    /**
     * Same value as BRISATIA_ANDROID, so the two constants compare equal.
     */
    public static final String BRISATIA_IOS = "br.com.brisatia.ubookapp";

    public static final class CppProxy extends AppIdEnum
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }
        public static native void nativeDestroy(long nativeRef);
    }
}
