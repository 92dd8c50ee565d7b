/*
 * Declares operations on the customer's own products, all static and implemented natively through
 * JNI: adding from the catalogue, refreshing from remote or local data, list maintenance, and
 * removal of records and files. Several calls come in a wide and a narrow form, such as removeAll,
 * removeAllByProduct and removeAllByProductAndListId, or removeFilesByProduct and
 * removeFilesByProductAndChapter.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MyProductSystemService {

    public static native MyProductSystemServiceAddData add(long catalogId,
                                                           long libraryId,
                                                           String past);

    public static native MyProductSystemServiceUpdateFromRemoteData updateFromRemote(long catalogId,
                                                                                     String libraryLabel,
                                                                                     String purchaseId);

    /**
     * Takes a Product together with its chapter list, whereas updateFromRemote takes only ids and
     * labels.
     */
    public static native MyProductSystemServiceUpdateFromLocalData updateFromLocal(Product product,
                                                                                   java.util.ArrayList<ProductChapter> chapterList);

    public static native void removeAll();

    public static native void removeAllByProduct(Product product);

    public static native void removeAllByProductAndListId(Product product,
                                                          long listId);

    /**
     * Takes only a catalog id and returns nothing, so a caller can see the result only by reading
     * the product back.
     */
    public static native void setProductDownloadedIfAllChaptersWasDownloadedByCatalogId(long catalogId);

    public static native MyProductSystemServiceUpdateListData updateList(long listId,
                                                                         String type);

    /**
     * Identifies the entry by productId, listId and a type string, as updateList does with listId
     * and type.
     */
    public static native MyProductSystemServiceRemoveData remove(long productId,
                                                                 long listId,
                                                                 String type);

    public static native void removeFilesByProductAndChapter(Product product,
                                                             ProductChapter productChapter);

    public static native void removeFilesByProduct(Product product);

    public static final class CppProxy extends MyProductSystemService {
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
