/*
 * Declares product catalogue queries, all static and implemented natively through JNI, each
 * returning its own holder type. The holders for getChapter, getProductsByLibrary and
 * getRecommendation pair a Response with a product, a chapter or a list. Most list queries are
 * paged by offset and limit, and some take a source string as well.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ProductSystemService {

    public static native ProductSystemServiceGetPodcastInfoByCatalogIdData getPodcastInfoByCatalogId(long catalogId);

    /**
     * Offset and limit page through the list: with limit 10, offset 0 asks for the first ten items
     * and offset 10 for the next ten. getListByCarrouselName, getListBySerieId, getListByCategory,
     * getListByFilterCriteria and getProductsByLibrary take the same pair.
     */
    public static native ProductSystemServiceGetListByCarrouselIdData getListByCarrouselId(long carrouselId,
                                                                                            int offset,
                                                                                            int limit);

    public static native ProductSystemServiceGetListByCarrouselNameData getListByCarrouselName(String name,
                                                                                                int offset,
                                                                                                int limit);

    public static native ProductSystemServiceGetListBySerieIdData getListBySerieId(long serieId,
                                                                                    int offset,
                                                                                    int limit);

    /**
     * order is a long, not an enum or a string, so the set of valid values is defined on the
     * native side.
     */
    public static native ProductSystemServiceGetListByCategoryData getListByCategory(long categoryId,
                                                                                      long order,
                                                                                      int offset,
                                                                                      int limit);

    public static native ProductSystemServiceGetData get(long catalogId,
                                                          boolean showMaterials,
                                                          String source);

    /**
     * The chapter id is a String here, while catalogId stays a long; the returned holder carries
     * the Product as well as the chapter.
     */
    public static native ProductSystemServiceGetChapter getChapter(long catalogId,
                                                                   String chapterId);

    public static native ProductSystemServiceGetChaptersData getChapters(long catalogId,
                                                                          String source);

    /**
     * authorId is a String, while categoryId and budId are longs.
     */
    public static native ProductSystemServiceGetListByFilterCriteriaData getListByFilterCriteria(String authorId,
                                                                                                  long categoryId,
                                                                                                  long budId,
                                                                                                  int offset,
                                                                                                  int limit);

    /**
     * Its holder type has no Data suffix, like ProductSystemServiceGetChapter.
     */
    public static native ProductSystemServiceGetProductsByLibrary getProductsByLibrary(long libraryId,
                                                                                          int offset,
                                                                                          int limit);

    /**
     * Takes no offset or limit, unlike the other list queries.
     */
    public static native ProductSystemServiceGetListByListKeyData getListByListKey(String listKey,
                                                                                    String source);

    public static native ProductSystemServiceGetRecommendationData getRecommendation(long catalogId);

    public static final class CppProxy extends ProductSystemService {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // A zero handle is rejected before it is stored or registered.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
