/*
 * Pairs a Response with a boolean updated flag from a remote product update; both are final and
 * set once in the constructor.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of updateFromRemote.
 */
public final class MyProductSystemServiceUpdateFromRemoteData {

    final Response mResponse;

    /**
     * A primitive boolean, never null; toString shows it as mUpdated=true or mUpdated=false.
     */
    final boolean mUpdated;

    public MyProductSystemServiceUpdateFromRemoteData(
            Response response,

            boolean updated) {
        this.mResponse = response;

        this.mUpdated = updated;
    }

    public Response getResponse() {
        return mResponse;
    }

    public boolean getUpdated() {
        return mUpdated;
    }

    @Override
    public String toString() {
        return "MyProductSystemServiceUpdateFromRemoteData{"
                + "mResponse=" + mResponse
                + "," + "mUpdated=" + mUpdated
                + "}";
    }
}
