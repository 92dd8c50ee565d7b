/*
 * Holds the outcome of a product download check: the Response plus a primitive canDownload flag
 * that can't be null. Unlike the product access result, it carries no reason string, so a refusal
 * gives only the flag and the Response.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of canDownloadProduct.
 */
public final class CustomerSystemServiceCanDownloadProductData {

    final Response mResponse;

    final boolean mCanDownload;

    public CustomerSystemServiceCanDownloadProductData(
            Response response,

            boolean canDownload) {
        this.mResponse = response;

        this.mCanDownload = canDownload;
    }

    public Response getResponse() {
        return mResponse;
    }

    public boolean getCanDownload() {
        return mCanDownload;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceCanDownloadProductData{"
                + "mResponse=" + mResponse
                + "," + "mCanDownload=" + mCanDownload
                + "}";
    }
}
