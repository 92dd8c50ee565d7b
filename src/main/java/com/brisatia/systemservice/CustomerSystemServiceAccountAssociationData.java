/*
 * Holds the single Response of an account-association call in a final field set by the
 * constructor. getResponse returns it unchanged, and toString wraps its text in the class name.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of accountAssociation; only the response.
 */
public final class CustomerSystemServiceAccountAssociationData {

    final Response mResponse;

    public CustomerSystemServiceAccountAssociationData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceAccountAssociationData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
