/*
 * Wraps one final Response from a news audience registration call; getResponse returns that same
 * reference.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of registerNewsAudience; only the response.
 */
public final class CustomerSystemServiceRegisterNewsAudienceData {

    final Response mResponse;

    public CustomerSystemServiceRegisterNewsAudienceData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        // A null response prints as CustomerSystemServiceRegisterNewsAudienceData{mResponse=null}.
        return "CustomerSystemServiceRegisterNewsAudienceData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
