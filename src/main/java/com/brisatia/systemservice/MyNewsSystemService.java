/*
 * Declares static native add, remove and updateList calls, each sent with a token; add and remove
 * also take a news item id and return holders that pair a Response with a boolean, while
 * updateList returns nothing.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Native operations on the customer's news list; the local copies live in MyNewsItemRepository.
 */
public abstract class MyNewsSystemService {

    public static native MyNewsSystemServiceAddData add(long pNewsItemId, String pToken);

    public static native MyNewsSystemServiceRemoveData remove(long pNewsItemId, String pToken);

    public static native void updateList(String pToken);

    public static final class CppProxy extends MyNewsSystemService {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // A zero pointer throws here, so a proxy never wraps a missing native object.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Registers with djinni's NativeObjectManager so nativeDestroy can release the native
            // side once the proxy is no longer reachable.
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
