/*
 * Wraps the Response of getListBySerieId and a page of Product in two final fields, filled by the
 * constructor and read through the getters.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

/**
 * Immutable paged result of getListBySerieId; the list is stored and returned by reference.
 */
public final class ProductSystemServiceGetListBySerieIdData {

    final Response mResponse;

    /**
     * Typed as ArrayList rather than List, so getList gives callers the ArrayList methods on the
     * very object stored here.
     */
    final java.util.ArrayList<Product> mList;

    public ProductSystemServiceGetListBySerieIdData(
            Response response,

            java.util.ArrayList<Product> list) {
        this.mResponse = response;

        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    public java.util.ArrayList<Product> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceGetListBySerieIdData{"
                + "mResponse=" + mResponse
                + "," + "mList=" + mList
                + "}";
    }
}
