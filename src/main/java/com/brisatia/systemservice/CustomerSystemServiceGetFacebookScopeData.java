/*
 * Pairs the Response of the scope request with the scope string, both final and stored as passed.
 * The string is not parsed or checked here, so its format is left to the caller.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of getFacebookScope.
 */
public final class CustomerSystemServiceGetFacebookScopeData {

    final Response mResponse;

    final String mScope;

    public CustomerSystemServiceGetFacebookScopeData(
            Response response,

            String scope) {
        this.mResponse = response;

        this.mScope = scope;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getScope() {
        return mScope;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceGetFacebookScopeData{"
                + "mResponse=" + mResponse
                + "," + "mScope=" + mScope
                + "}";
    }
}
