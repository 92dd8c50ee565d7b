/*
 * Declares the Java side of a download queue that runs in native code: every operation is a static
 * native method, so callers go through the class name and need no instance. Items enter either by
 * a five-part catalog key or by a news item id plus list id, and are then looked up, updated and
 * removed by a String queue item id. The nested CppProxy is the only subclass, and its private
 * constructor leaves native code as the only creator.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.DownloadQueueItem;
import com.brisatia.enumerator.DownloadStateEnum;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Native download queue. Items are addressed by their String queue item id; the getters return an
 * empty item (itemId 0) rather than null.
 */
public abstract class DownloadQueueSystemService {

    public static native void addCatalogItem(long pCatalogId,
                                             String pCatalogType,
                                             long pChapterId,
                                             long pListId,
                                             String pEngine);

    public static native void addNewsItem(long pNewsItemId, long pListId);

    public static native ArrayList<DownloadQueueItem> getAll();

    /**
     * Takes the same five parameters, in the same order, as addCatalogItem.
     */
    public static native DownloadQueueItem getByCatalogItem(long pCatalogId,
                                                            String pCatalogType,
                                                            long pChapterId,
                                                            long pListId,
                                                            String pEngine);

    /**
     * Takes the same two parameters as addNewsItem.
     */
    public static native DownloadQueueItem getByNewsItem(long pNewsItemId, long pListId);

    public static native DownloadQueueItem getByQueueItemId(String pQueueItemId);

    public static native DownloadQueueItem getFirstAvailableItem();

    public static native boolean isEmpty();

    public static native boolean isLatestProgressUpdateExpired(String pQueueItemId);

    public static native void remove(String pQueueItemId);

    /**
     * Unlike the other update methods, this returns a DownloadQueueItem instead of void.
     */
    public static native DownloadQueueItem updateCounter(String pQueueItemId);

    public static native void updateCurrentSubItemId(String pQueueItemId, long pCurrentSubItemId);

    public static native void updateErrorMessage(String pQueueItemId, String pErrorMessage);

    public static native void updateProgress(String pQueueItemId, int pProgress);

    public static native void updateState(String pQueueItemId, DownloadStateEnum pState);

    public static final class CppProxy extends DownloadQueueSystemService {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // A zero pointer throws here, before the field is set or register runs, so no proxy is
            // ever registered without a native object.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Ties the native object's cleanup to this proxy through djinni's NativeObjectManager,
            // which calls nativeDestroy with this pointer once the proxy is no longer reachable.
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
