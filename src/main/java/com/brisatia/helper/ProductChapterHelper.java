package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.ProductChapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Looks up a chapter's title or index by chapter id within a caller-supplied list, both through
 * static native methods, so the whole list is handed across JNI on each call.
 */
public abstract class ProductChapterHelper {
    public static native String getTitleByChapterIdAndList(long pChapterId, ArrayList<ProductChapter> pChaptersList);

    public static native int getIndexByChapterIdAndList(long pChapterId, ArrayList<ProductChapter> pChaptersList);

    /**
     * Holds a native pointer checked to be nonzero and registered with NativeObjectManager.
     */
    public static final class CppProxy extends ProductChapterHelper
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
