/*
 * Declares bookmark storage operations whose bodies are native and reached through JNI, so a
 * missing native binding shows up only when a method is first called. Every method is static, and
 * the nested proxy only carries a native handle.
 */
package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.LocalBookmark;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BookmarkRepository {

    /**
     * Returns a long, and update, findById and the set and remove calls each take a long localId
     * as their key.
     */
    public static native long insert(LocalBookmark localBookmark);

    public static native void update(long localId, LocalBookmark localBookmark);

    public static native void truncate();

    public static native LocalBookmark findFirstNotUploaded();

    public static native LocalBookmark findById(long localId);

    public static native LocalBookmark findByRemoteId(long remoteId);

    public static native ArrayList<LocalBookmark> findAllByCatalogIdOrderByBookmarkedAtDesc(long catalogId);

    public static native void setUploadedById(long localId, boolean uploaded);

    public static native void setRemovedById(long localId, boolean removed);

    public static native void setNotesById(long localId, String notes);

    public static native void removeByCatalogId(long catalogId);

    public static native void removeById(long localId);

    public static final class CppProxy extends BookmarkRepository {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // Zero is refused before the handle is stored, so a proxy never holds a zero native
            // handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Registration happens only after the zero check, so a rejected handle is never
            // registered.
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
