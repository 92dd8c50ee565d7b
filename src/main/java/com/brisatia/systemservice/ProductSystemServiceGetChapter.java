/*
 * Holder returned by ProductSystemService.getChapter, with final fields that keep a Response
 * together with the Product and the ProductChapter; all three are set once in the constructor and
 * printed by toString.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;
import com.brisatia.domain.Response;

public final class ProductSystemServiceGetChapter {

    /**
     * Fields are package-private, so code in this package may read them without the getters.
     */
    final Response mResponse;

    final Product mProduct;

    final ProductChapter mChapter;

    public ProductSystemServiceGetChapter(
            Response response,

            Product product,

            ProductChapter chapter) {
        this.mResponse = response;

        this.mProduct = product;

        this.mChapter = chapter;
    }

    public Response getResponse() {
        return mResponse;
    }

    public Product getProduct() {
        return mProduct;
    }

    public ProductChapter getChapter() {
        return mChapter;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceGetChapter{"
                + "mResponse=" + mResponse
                + "," + "mProduct=" + mProduct
                + "," + "mChapter=" + mChapter
                + "}";
    }
}
