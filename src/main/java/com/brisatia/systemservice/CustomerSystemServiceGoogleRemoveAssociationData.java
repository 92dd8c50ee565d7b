/*
 * Wraps one final Response fixed at construction; getResponse gives back the same reference it was
 * given.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of googleRemoveAssociation; only the response.
 */
public final class CustomerSystemServiceGoogleRemoveAssociationData {

    final Response mResponse;

    public CustomerSystemServiceGoogleRemoveAssociationData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        // A null response prints as
        // CustomerSystemServiceGoogleRemoveAssociationData{mResponse=null}.
        return "CustomerSystemServiceGoogleRemoveAssociationData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
