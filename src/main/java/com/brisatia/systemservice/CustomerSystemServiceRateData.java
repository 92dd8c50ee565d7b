/*
 * Wraps the final Response from a rate call, set once and returned unchanged.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of rate; only the response.
 */
public final class CustomerSystemServiceRateData {

    final Response mResponse;

    public CustomerSystemServiceRateData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        // A null response prints as CustomerSystemServiceRateData{mResponse=null}.
        return "CustomerSystemServiceRateData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
