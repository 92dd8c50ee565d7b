/*
 * Declares storage calls for product chapters, implemented natively through JNI and keyed by
 * chapter id or catalog id. It mirrors the read and remove calls of MyProductChapterRepository but
 * has no downloaded flag, so counts and lookups here cannot filter by download state.
 */
package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.ProductChapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ProductChapterRepository {

    public static native void insert(ProductChapter productChapter);

    public static native void add(ProductChapter productChapter);

    public static native void update(long localId, ProductChapter productChapter);

    public static native void truncate();

    public static native int countByCatalogId(long catalogId);

    public static native ProductChapter findByChapterId(long chapterId);

    public static native ArrayList<ProductChapter> findAllByCatalogId(long catalogId);

    /**
     * ascending picks the direction of the sequence order of the returned list.
     */
    public static native ArrayList<ProductChapter> findAllByCatalogIdOrderBySequence(long catalogId,
                                                                                     boolean ascending);

    public static native boolean hasByCatalogId(long catalogId);

    public static native void removeByChapterId(long chapterId);

    public static native void removeByCatalogId(long catalogId);

    public static final class CppProxy extends ProductChapterRepository {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // Zero is rejected before the handle is kept or registered.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
