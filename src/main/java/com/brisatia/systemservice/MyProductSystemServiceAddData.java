/*
 * Pairs a Response with a boolean added flag from a product add call; both fields are final and
 * set once.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of add; added tells whether the product is now in the list.
 */
public final class MyProductSystemServiceAddData {

    final Response mResponse;

    /**
     * A primitive boolean, so it cannot be null; with a null response toString gives
     * MyProductSystemServiceAddData{mResponse=null,mAdded=false} when added is false.
     */
    final boolean mAdded;

    public MyProductSystemServiceAddData(
            Response response,

            boolean added) {
        this.mResponse = response;

        this.mAdded = added;
    }

    public Response getResponse() {
        return mResponse;
    }

    public boolean getAdded() {
        return mAdded;
    }

    @Override
    public String toString() {
        return "MyProductSystemServiceAddData{"
                + "mResponse=" + mResponse
                + "," + "mAdded=" + mAdded
                + "}";
    }
}
