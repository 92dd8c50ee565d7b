/*
 * Wraps one final Response from a logout call; getResponse returns the same reference.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of logout; only the response.
 */
public final class CustomerSystemServiceLogoutData {

    final Response mResponse;

    public CustomerSystemServiceLogoutData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        // With a null response this prints CustomerSystemServiceLogoutData{mResponse=null}.
        return "CustomerSystemServiceLogoutData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
