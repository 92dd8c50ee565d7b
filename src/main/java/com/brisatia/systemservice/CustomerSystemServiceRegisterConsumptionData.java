/*
 * Wraps one final Response from a consumption registration call; getResponse returns that same
 * reference.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of registerConsumption; only the response.
 */
public final class CustomerSystemServiceRegisterConsumptionData {

    final Response mResponse;

    public CustomerSystemServiceRegisterConsumptionData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        // A null response prints as CustomerSystemServiceRegisterConsumptionData{mResponse=null}.
        return "CustomerSystemServiceRegisterConsumptionData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
