/*
 * Pairs a Response with a boolean removed flag; both are final and assigned once in the
 * constructor.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of remove; removed tells whether the news item was in the list.
 */
public final class MyNewsSystemServiceRemoveData {

    final Response mResponse;

    /**
     * Primitive, so it always has a value; toString shows it as mRemoved=true or mRemoved=false.
     */
    final boolean mRemoved;

    public MyNewsSystemServiceRemoveData(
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
        return "MyNewsSystemServiceRemoveData{"
                + "mResponse=" + mResponse
                + "," + "mRemoved=" + mRemoved
                + "}";
    }
}
