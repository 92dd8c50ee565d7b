/*
 * Holds a getChapters result: the Response and a ProductChapter list, kept in two final fields set
 * by the constructor and read back through the getters.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.ProductChapter;
import com.brisatia.domain.Response;

/**
 * Immutable result of getChapters; callers append the list to their own, so it is returned by
 * reference.
 */
public final class ProductSystemServiceGetChaptersData {

    final Response mResponse;

    final java.util.ArrayList<ProductChapter> mList;

    public ProductSystemServiceGetChaptersData(
            Response response,

            java.util.ArrayList<ProductChapter> list) {
        this.mResponse = response;

        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * A null list given to the constructor comes back as null, because nothing here puts an empty
     * list in its place.
     */
    public java.util.ArrayList<ProductChapter> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceGetChaptersData{"
                + "mResponse=" + mResponse
                + "," + "mList=" + mList
                + "}";
    }
}
