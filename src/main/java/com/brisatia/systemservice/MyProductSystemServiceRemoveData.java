/*
 * Pairs a Response with a boolean removed flag from a product remove call; both are final and set
 * once.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of remove.
 */
public final class MyProductSystemServiceRemoveData {

    final Response mResponse;

    /**
     * Primitive, so it always holds true or false and prints as mRemoved=true or mRemoved=false.
     */
    final boolean mRemoved;

    public MyProductSystemServiceRemoveData(
            Response response,

            boolean removed) {
        this.mResponse = response;

        this.mRemoved = removed;
    }

    public Response getResponse() {
        return mResponse;
    }

    public boolean getRemoved() {
        return mRemoved;
    }

    @Override
    public String toString() {
        return "MyProductSystemServiceRemoveData{"
                + "mResponse=" + mResponse
                + "," + "mRemoved=" + mRemoved
                + "}";
    }
}
