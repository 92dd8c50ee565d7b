package com.brisatia.enumerator;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Gives the banner action kinds as string constants, from no action to book, layout, and internal,
 * external or popup URLs.
 */
public abstract class FeaturedDataBannerTypeEnum {
    /**
     * Values here use underscores, unlike hyphenated codes such as "not-logged" in
     * CanDownloadReasonEnum, so spell them exactly when comparing.
     */
    public static final String NO_ACTION = "no_action";

    public static final String BOOK = "book";

    public static final String EXTERNAL_URL = "external_url";

    public static final String LAYOUT = "layout";

    public static final String POPUP_URL = "popup_url";

    public static final String INTERNAL_URL = "internal_url";

    /**
     * Wraps a nonzero native pointer registered with NativeObjectManager.
     */
    public static final class CppProxy extends FeaturedDataBannerTypeEnum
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
