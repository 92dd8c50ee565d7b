/*
 * Result holder for getListByFilterCriteria: the Response plus the Product page that matched, in
 * final fields set by the constructor.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

/**
 * Immutable paged result of getListByFilterCriteria; the list is stored and returned by reference.
 */
public final class ProductSystemServiceGetListByFilterCriteriaData {

    final Response mResponse;

    final java.util.ArrayList<Product> mList;

    public ProductSystemServiceGetListByFilterCriteriaData(
            Response response,

            java.util.ArrayList<Product> list) {
        this.mResponse = response;

        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * The constructor makes no null check, so a null list reaches callers as null rather than as
     * an empty page.
     */
    public java.util.ArrayList<Product> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceGetListByFilterCriteriaData{"
                + "mResponse=" + mResponse
                + "," + "mList=" + mList
                + "}";
    }
}
