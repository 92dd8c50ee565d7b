/*
 * Holds only the Response of the remove-association call. With no other field, the caller judges
 * success by inspecting that Response, and toString shows it inside the class name.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of appleRemoveAssociation; only the response.
 */
public final class CustomerSystemServiceAppleRemoveAssociationData {

    final Response mResponse;

    public CustomerSystemServiceAppleRemoveAssociationData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceAppleRemoveAssociationData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
