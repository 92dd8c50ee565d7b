/*
 * Gives static native access to queued events: insert stores one Event and returns a long, and
 * findAllNotProcessed returns the pending events as a list. CppProxy holds a native reference,
 * rejects zero, and registers itself with NativeObjectManager; it adds no methods of its own.
 */
package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Event;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Native-backed store of events waiting to be processed.
 */
public abstract class EventRepository {

    public static native long insert(Event pEvent);

    /**
     * The stored events not yet processed, oldest first.
     */
    public static native ArrayList<Event> findAllNotProcessed();

    public static final class CppProxy extends EventRepository {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
