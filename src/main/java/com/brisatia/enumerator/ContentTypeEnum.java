package com.brisatia.enumerator;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Names each content kind with a lower-case string constant, from ebook and audiobook to podcast,
 * news and uplay; as Strings rather than enum members, they need equals() for comparison.
 */
public abstract class ContentTypeEnum {
    public static final String EBOOK = "ebook";

    public static final String AUDIOBOOK = "audiobook";

    public static final String NEWSSTAND = "newsstand";

    public static final String PODCAST = "podcast";

    public static final String NEWS = "news";

    public static final String ABRIDGMENT = "abridgment";

    public static final String UPLAY = "uplay";

    /**
     * Adds no methods; it only stores a nonzero native pointer and registers it with
     * NativeObjectManager.
     */
    public static final class CppProxy extends ContentTypeEnum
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
