package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Download;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Answers build and storage questions through static native methods: flavor checks (isTest and the
 * is-name family), download and temp directory paths, and whether given featured-data types,
 * banner types, product engines and product types are allowed. Nothing is computed in Java; each
 * call goes to native code. The nested CppProxy wraps a nonzero native pointer and registers it
 * with NativeObjectManager.
 */
public abstract class EnvironmentHelper {
    public static native boolean isTest();

    public static native boolean isBrisatia();

    public static native boolean isNextel();

    public static native boolean isVolkswagen();

    public static native boolean isUreader();

    public static native boolean isClaro();

    public static native boolean isClaroDocs();

    public static native boolean isClaroAudiobooks();

    public static native boolean isClaroEbooks();

    public static native boolean isBrisatiaGo();

    public static native boolean isBrisatiaNews();

    public static native boolean isBrisatiaJornais();

    public static native boolean isLivrosNarrados();

    public static native boolean isBrisatiaKids();

    public static native boolean isBrisatiaMusic();

    public static native String getDownloadDir();

    public static native String getNewsDownloadDir();

    /**
     * Takes the directory to act on explicitly, while getTempDir takes none, so callers pass the
     * path they want removed.
     */
    public static native void removeTempDir(String pDirectory);

    public static native void createTempDir(String pDirectory);

    public static native String getTempDir();

    public static native String getTempFilePath(String pFileName);

    /**
     * Each product path getter takes an id plus a preview flag and leaves building the path to
     * native code.
     */
    public static native String getUnzippedEpubDirectoryPath(long pId, boolean pIsPreview);

    public static native String getEpubDownloadFilePath(long pId, boolean pIsPreview);

    public static native String getPdfDownloadFilePath(long pId, boolean pIsPreview);

    public static native String getArvoreDownloadFilePath(long pId, boolean pIsPreview);

    public static native String getProductDownloadDir(long pId, boolean pIsPreview);

    /**
     * News paths take only the news item id, with no preview flag.
     */
    public static native String getNewsItemDownloadDir(long pNewsItemId);

    public static native String getAudioDir(long pId, boolean pIsPreview);

    /**
     * Unlike the directory getters, the file path needs the Download record as well as the id.
     */
    public static native String getAudioFilePath(long pId, Download pDownload, boolean pIsPreview);

    public static native String getNewsAudioDir(long pNewsItemId);

    public static native String getNewsAudioFilePath(long pNewsItemId, Download pDownload);

    /**
     * Takes the type as a plain string, the same form as the FeaturedDataTypeEnum constants.
     */
    public static native boolean isFeaturedDataTypeAllowed(String pFeaturedDataType);

    public static native boolean isFeaturedDataAppTemplateAllowed(String pFeaturedDataAppTemplate);

    public static native boolean isBannerTypeAllowed(String pBannerType);

    public static native boolean isProductEngineAllowed(String pProductEngine);

    public static native boolean isProductTypeAllowed(String pProductType);

    public static final class CppProxy extends EnvironmentHelper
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
