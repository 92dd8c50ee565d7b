/*
 * Keeps only the Response of the add-association call in a final field. There is no payload, so
 * the caller reads the outcome from that Response, and toString wraps it.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of facebookAddAssociation; only the response.
 */
public final class CustomerSystemServiceFacebookAddAssociationData {

    final Response mResponse;

    public CustomerSystemServiceFacebookAddAssociationData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceFacebookAddAssociationData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
