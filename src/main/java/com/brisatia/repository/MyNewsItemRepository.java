/*
 * Static native calls over the customer's news items: a full list, a fetch and a presence test by
 * news item id, and a setter for the downloaded flag of one id. CppProxy only rejects a zero
 * native reference and registers itself with NativeObjectManager; all the work happens in the
 * native statics.
 */
package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.MyNewsItem;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Native-backed store of the customer's news items.
 */
public abstract class MyNewsItemRepository {

    public static native ArrayList<MyNewsItem> findAllOrderByCreatedAtDesc();

    public static native MyNewsItem findByNewsItemId(long pNewsItemId);

    public static native boolean hasByNewsItemId(long pNewsItemId);

    public static native void setDownloadedByNewsItemId(long pNewsItemId, boolean pDownloaded);

    public static final class CppProxy extends MyNewsItemRepository {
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
