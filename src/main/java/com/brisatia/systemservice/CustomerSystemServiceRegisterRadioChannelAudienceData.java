/*
 * Wraps one final Response from a radio channel audience registration call; the reference is set
 * once and returned as is.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of registerRadioChannelAudience; only the response.
 */
public final class CustomerSystemServiceRegisterRadioChannelAudienceData {

    final Response mResponse;

    public CustomerSystemServiceRegisterRadioChannelAudienceData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        // A null response prints as
        // CustomerSystemServiceRegisterRadioChannelAudienceData{mResponse=null}.
        return "CustomerSystemServiceRegisterRadioChannelAudienceData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
