/*
 * Wraps one final Response from an audience registration call; getResponse returns that same
 * reference.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of registerAudience; only the response.
 */
public final class CustomerSystemServiceRegisterAudienceData {

    final Response mResponse;

    public CustomerSystemServiceRegisterAudienceData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        // A null response prints as CustomerSystemServiceRegisterAudienceData{mResponse=null}.
        return "CustomerSystemServiceRegisterAudienceData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
