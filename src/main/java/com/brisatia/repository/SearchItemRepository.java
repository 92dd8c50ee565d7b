/*
 * Gives one static native call, insert, which stores a SearchItem and returns a long. CppProxy
 * adds no methods: it rejects a zero native reference, keeps it, and registers itself with
 * NativeObjectManager under that reference.
 */
package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.SearchItem;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Native-backed store of the search history.
 */
public abstract class SearchItemRepository {

    public static native long insert(SearchItem pSearchItem);

    public static final class CppProxy extends SearchItemRepository {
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
