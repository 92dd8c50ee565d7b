package com.brisatia.enumerator;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Names the screens that featured data can target, as string constants: home, per-content-type
 * screens, kids variants, a general screen, and separate logged-in and logged-out account screens.
 */
public abstract class FeaturedDataScreenNameEnum {
    public static final String HOME = "home";

    public static final String EBOOKS = "ebooks";

    public static final String AUDIOBOOKS = "audiobooks";

    public static final String PODCASTS = "podcasts";

    public static final String NEWSSTAND = "newsstand";

    public static final String ABRIDGMENTS = "abridgments";

    public static final String UPLAY = "uplay";

    /**
     * Kids screens join the prefix and the content type with a hyphen, as in "kids-ebooks".
     */
    public static final String KIDS_EBOOKS = "kids-ebooks";

    public static final String KIDS_AUDIOBOOKS = "kids-audiobooks";

    public static final String GENERAL = "general";

    /**
     * The account screen is split by login state into two separate codes.
     */
    public static final String ACCOUNT_LOGGED = "account-logged";

    public static final String ACCOUNT_NOT_LOGGED = "account-not-logged";

    /**
     * The constructor throws on a zero pointer, then registers the proxy.
     */
    public static final class CppProxy extends FeaturedDataScreenNameEnum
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
