/*
 * Carries only the Response of addGoogleIabPurchase, in a final field set once by the constructor;
 * getResponse returns it, and toString prints it as mResponse=null when none was given.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of addGoogleIabPurchase; only the response.
 */
public final class SubscriptionSystemServiceAddGoogleIabPurchaseData {

    final Response mResponse;

    public SubscriptionSystemServiceAddGoogleIabPurchaseData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "SubscriptionSystemServiceAddGoogleIabPurchaseData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
