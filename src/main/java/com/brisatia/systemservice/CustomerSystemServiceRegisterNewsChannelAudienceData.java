/*
 * Wraps one final Response from a news channel audience registration call; the reference is set
 * once and returned as is.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of registerNewsChannelAudience; only the response.
 */
public final class CustomerSystemServiceRegisterNewsChannelAudienceData {

    final Response mResponse;

    public CustomerSystemServiceRegisterNewsChannelAudienceData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        // A null response prints as
        // CustomerSystemServiceRegisterNewsChannelAudienceData{mResponse=null}.
        return "CustomerSystemServiceRegisterNewsChannelAudienceData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
