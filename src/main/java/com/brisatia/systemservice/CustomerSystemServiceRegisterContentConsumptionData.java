/*
 * Wraps one final Response from a content consumption registration call; the reference is set once
 * and returned as is.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of registerContentConsumption; only the response.
 */
public final class CustomerSystemServiceRegisterContentConsumptionData {

    final Response mResponse;

    public CustomerSystemServiceRegisterContentConsumptionData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        // A null response prints as
        // CustomerSystemServiceRegisterContentConsumptionData{mResponse=null}.
        return "CustomerSystemServiceRegisterContentConsumptionData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
