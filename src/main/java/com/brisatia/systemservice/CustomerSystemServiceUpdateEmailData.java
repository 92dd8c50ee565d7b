/*
 * Wraps one final Response from an email update call; getResponse returns the same reference.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of updateEmail; only the response.
 */
public final class CustomerSystemServiceUpdateEmailData {

    final Response mResponse;

    public CustomerSystemServiceUpdateEmailData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        // A null response prints as CustomerSystemServiceUpdateEmailData{mResponse=null}.
        return "CustomerSystemServiceUpdateEmailData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
