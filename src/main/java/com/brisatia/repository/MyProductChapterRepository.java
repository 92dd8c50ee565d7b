/*
 * Declares chapter storage calls implemented in native code through JNI, keyed either by a single
 * chapter id or by a catalog id that groups many chapters. The boolean parameters choose filters
 * or order: downloaded picks which flag value to match, and ascending picks the direction of the
 * sequence order. Every method is static, so callers never need a proxy instance.
 */
package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.MyProductChapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MyProductChapterRepository {

    public static native void insert(MyProductChapter myProductChapter);

    public static native void add(MyProductChapter myProductChapter);

    public static native void update(long localId, MyProductChapter myProductChapter);

    public static native void truncate();

    public static native int countByCatalogId(long catalogId);

    public static native int countByCatalogIdAndDownloaded(long catalogId, boolean downloaded);

    public static native MyProductChapter findByChapterId(long chapterId);

    public static native ArrayList<MyProductChapter> findAllByCatalogId(long catalogId);

    public static native ArrayList<MyProductChapter> findAllByCatalogIdOrderBySequence(long catalogId,
                                                                                       boolean ascending);

    /**
     * Returns one chapter object rather than a list; ascending chooses whether the lowest or the
     * highest sequence among chapters matching the downloaded flag is the one wanted.
     */
    public static native MyProductChapter findFirstByCatalogIdAndDownloadedOrderBySequence(long catalogId,
                                                                                             boolean downloaded,
                                                                                             boolean ascending);

    public static native boolean hasByCatalogId(long catalogId);

    public static native void setDownloadedByChapterId(long chapterId, boolean downloaded);

    public static native void setDownloadedByCatalogId(long catalogId, boolean downloaded);

    /**
     * Takes no catalog or chapter key, unlike the two downloaded setters above it.
     */
    public static native void setAllNotDownloaded();

    public static native void removeByChapterId(long chapterId);

    public static native void removeByCatalogId(long catalogId);

    public static final class CppProxy extends MyProductChapterRepository {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // A zero handle is refused before it is stored or registered, so NativeObjectManager
            // is only given nonzero handles.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
