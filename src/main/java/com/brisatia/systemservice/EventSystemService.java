/*
 * Exposes one static native entry point that hands an Event to native code; the nested CppProxy
 * wraps a nonzero native pointer and registers it with djinni's NativeObjectManager.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Event;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Native event upload.
 */
public abstract class EventSystemService {

    public static native void process(Event pEvent);

    public static final class CppProxy extends EventSystemService {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // A zero pointer throws at once, so nothing is stored or registered for it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
