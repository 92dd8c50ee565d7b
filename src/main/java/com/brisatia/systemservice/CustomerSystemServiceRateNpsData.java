/*
 * Wraps the final Response from an NPS rating call, set once and returned unchanged.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of rateNps; only the response.
 */
public final class CustomerSystemServiceRateNpsData {

    final Response mResponse;

    public CustomerSystemServiceRateNpsData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        // A null response prints as CustomerSystemServiceRateNpsData{mResponse=null}.
        return "CustomerSystemServiceRateNpsData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
