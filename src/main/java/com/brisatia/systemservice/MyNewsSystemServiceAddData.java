/*
 * Pairs a Response with a boolean added flag; both fields are final and set only by the
 * constructor, in that order.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of add; added tells whether the news item is now in the list.
 */
public final class MyNewsSystemServiceAddData {

    final Response mResponse;

    /**
     * A primitive boolean, so it is never null and prints as true or false, e.g. mAdded=false.
     */
    final boolean mAdded;

    public MyNewsSystemServiceAddData(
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
        return "MyNewsSystemServiceAddData{"
                + "mResponse=" + mResponse
                + "," + "mAdded=" + mAdded
                + "}";
    }
}
