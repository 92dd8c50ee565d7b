/*
 * Wraps one final Response set in the constructor; getResponse returns that same reference.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of googleAddAssociation; only the response.
 */
public final class CustomerSystemServiceGoogleAddAssociationData {

    final Response mResponse;

    public CustomerSystemServiceGoogleAddAssociationData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        // With a null response this prints
        // CustomerSystemServiceGoogleAddAssociationData{mResponse=null}.
        return "CustomerSystemServiceGoogleAddAssociationData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
