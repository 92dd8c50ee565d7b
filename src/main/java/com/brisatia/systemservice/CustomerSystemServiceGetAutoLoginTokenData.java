/*
 * Pairs the Response of the token request with the token string, both final. The token is stored
 * exactly as passed, with no check for null or empty, so callers should consult the Response
 * before using it.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of getAutoLoginToken.
 */
public final class CustomerSystemServiceGetAutoLoginTokenData {

    final Response mResponse;

    final String mToken;

    public CustomerSystemServiceGetAutoLoginTokenData(
            Response response,

            String token) {
        this.mResponse = response;

        this.mToken = token;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceGetAutoLoginTokenData{"
                + "mResponse=" + mResponse
                + "," + "mToken=" + mToken
                + "}";
    }
}
