/*
 * Holder returned by ProductSystemService.getRecommendation, which takes a catalog id; it pairs a
 * Response with a list of Product values in final fields.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

public final class ProductSystemServiceGetRecommendationData {

    final Response mResponse;

    final java.util.ArrayList<Product> mList;

    public ProductSystemServiceGetRecommendationData(
            Response response,

            java.util.ArrayList<Product> list) {
        this.mResponse = response;

        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * The list is handed out by reference, not copied, so edits by the caller change what toString
     * prints.
     */
    public java.util.ArrayList<Product> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceGetRecommendationData{"
                + "mResponse=" + mResponse
                + "," + "mList=" + mList
                + "}";
    }
}
