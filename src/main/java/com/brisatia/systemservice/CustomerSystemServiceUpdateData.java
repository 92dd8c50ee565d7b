/*
 * Wraps one final Response from an update call; getResponse returns the same reference.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of update; only the response.
 */
public final class CustomerSystemServiceUpdateData {

    final Response mResponse;

    public CustomerSystemServiceUpdateData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        // A null response prints as CustomerSystemServiceUpdateData{mResponse=null}.
        return "CustomerSystemServiceUpdateData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
