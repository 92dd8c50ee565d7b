/*
 * Holder returned by ProductSystemService.getProductsByLibrary, pairing a Response with a list of
 * Product values in final fields set once in the constructor.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

public final class ProductSystemServiceGetProductsByLibrary {

    final Response mResponse;

    final java.util.ArrayList<Product> mList;

    public ProductSystemServiceGetProductsByLibrary(
            Response response,

            java.util.ArrayList<Product> list) {
        this.mResponse = response;

        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it also show in this holder.
     */
    public java.util.ArrayList<Product> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceGetProductsByLibrary{"
                + "mResponse=" + mResponse
                + "," + "mList=" + mList
                + "}";
    }
}
