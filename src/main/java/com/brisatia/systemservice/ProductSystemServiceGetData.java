/*
 * Holds a get result: the Response, a Product and a ProductChapter list, in three final fields
 * that the constructor fills in that order and each getter returns unchanged.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;
import com.brisatia.domain.Response;

/**
 * Immutable result of get: the product and its chapters.
 */
public final class ProductSystemServiceGetData {

    final Response mResponse;

    final Product mProduct;

    /**
     * Kept beside mProduct rather than inside it, so which chapters go with the product depends
     * only on what the constructor was given.
     */
    final java.util.ArrayList<ProductChapter> mChapters;

    public ProductSystemServiceGetData(
            Response response,

            Product product,

            java.util.ArrayList<ProductChapter> chapters) {
        this.mResponse = response;

        this.mProduct = product;

        this.mChapters = chapters;
    }

    public Response getResponse() {
        return mResponse;
    }

    public Product getProduct() {
        return mProduct;
    }

    public java.util.ArrayList<ProductChapter> getChapters() {
        return mChapters;
    }

    @Override
    public String toString() {
        // Prints all three fields; a null one shows as, for example, mProduct=null.
        return "ProductSystemServiceGetData{"
                + "mResponse=" + mResponse
                + "," + "mProduct=" + mProduct
                + "," + "mChapters=" + mChapters
                + "}";
    }
}
