/*
 * Keeps the Response of the add-association call in one final field. Nothing else is recorded, so
 * success or failure must be read from that Response itself.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of appleAddAssociation; only the response.
 */
public final class CustomerSystemServiceAppleAddAssociationData {

    final Response mResponse;

    public CustomerSystemServiceAppleAddAssociationData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceAppleAddAssociationData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
