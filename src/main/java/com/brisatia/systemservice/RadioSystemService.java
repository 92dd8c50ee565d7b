/*
 * Offers three static native queries: the category list, one category by id, and the channels and
 * products of a category, each returning its own holder that includes a Response.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Native radio category and channel queries.
 */
public abstract class RadioSystemService {

    public static native RadioSystemServiceGetChannelsByCategoryData getChannelsByCategory(long pCategoryId);

    public static native RadioSystemServiceGetCategoriesData getCategories();

    /**
     * Unlike getChannelsByCategory, this query also takes pToken alongside the category id.
     */
    public static native RadioSystemServiceGetCategoryData getCategory(long pCategoryId,
                                                                       String pToken);

    public static final class CppProxy extends RadioSystemService {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // Throws before anything is stored or registered when the reference is zero.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
