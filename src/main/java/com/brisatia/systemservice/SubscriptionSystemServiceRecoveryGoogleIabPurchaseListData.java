/*
 * Wraps the one Response that recoveryGoogleIabPurchaseList gives for a whole purchase list; there
 * is no per-purchase field, so a single Response stands for every purchase in the call.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of recoveryGoogleIabPurchaseList; only the response.
 */
public final class SubscriptionSystemServiceRecoveryGoogleIabPurchaseListData {

    final Response mResponse;

    public SubscriptionSystemServiceRecoveryGoogleIabPurchaseListData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "SubscriptionSystemServiceRecoveryGoogleIabPurchaseListData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
