/*
 * Pairs a Response with the session string from a session request; both are final and set only by
 * the constructor.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of getSession.
 */
public final class FindawaySystemServiceGetSessionData {

    final Response mResponse;

    /**
     * A plain String with no format check here; a null value prints as mSession=null.
     */
    final String mSession;

    public FindawaySystemServiceGetSessionData(
            Response response,

            String session) {
        this.mResponse = response;

        this.mSession = session;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getSession() {
        return mSession;
    }

    @Override
    public String toString() {
        return "FindawaySystemServiceGetSessionData{"
                + "mResponse=" + mResponse
                + "," + "mSession=" + mSession
                + "}";
    }
}
