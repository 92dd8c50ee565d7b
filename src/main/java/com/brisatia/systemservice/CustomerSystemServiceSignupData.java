/*
 * Wraps one final Response from a signup call; getResponse returns the same reference.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of signup; only the response.
 */
public final class CustomerSystemServiceSignupData {

    final Response mResponse;

    public CustomerSystemServiceSignupData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        // A null response prints as CustomerSystemServiceSignupData{mResponse=null}.
        return "CustomerSystemServiceSignupData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
