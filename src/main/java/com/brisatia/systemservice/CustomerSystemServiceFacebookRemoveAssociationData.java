/*
 * Holds the Response of the remove-association call and nothing more. getResponse returns the
 * stored reference, and toString puts it inside the class name for display.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of facebookRemoveAssociation; only the response.
 */
public final class CustomerSystemServiceFacebookRemoveAssociationData {

    final Response mResponse;

    public CustomerSystemServiceFacebookRemoveAssociationData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceFacebookRemoveAssociationData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
