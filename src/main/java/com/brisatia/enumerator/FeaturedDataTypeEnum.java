package com.brisatia.enumerator;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lists featured-data item kinds as string constants, covering banners in several sizes and
 * models, a show-more entry, products, a license bundle display and video.
 */
public abstract class FeaturedDataTypeEnum {
    public static final String BANNER = "banner";

    /**
     * The only hyphenated value here; the others use underscores or single words, so matches must
     * be exact.
     */
    public static final String SHOW_MORE = "show-more";

    public static final String PRODUCT = "product";

    public static final String BUNDLE_DIGITAL_LICENSES_DISPLAY = "bundle_digital_licenses_display";

    public static final String BANNER_LARGE = "banner_large";

    public static final String BANNER_SMALL_MODEL_1 = "banner_small_model_1";

    public static final String BANNER_SMALL_MODEL_2 = "banner_small_model_2";

    public static final String VIDEO = "video";

    /**
     * Wraps a native pointer, refusing zero, and registers it with NativeObjectManager.
     */
    public static final class CppProxy extends FeaturedDataTypeEnum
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
