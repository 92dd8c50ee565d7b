/*
 * Wraps one final Response from a product list update; getResponse returns the same reference.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of updateList; only the response.
 */
public final class MyProductSystemServiceUpdateListData {

    final Response mResponse;

    public MyProductSystemServiceUpdateListData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        // A null response prints as MyProductSystemServiceUpdateListData{mResponse=null}.
        return "MyProductSystemServiceUpdateListData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
