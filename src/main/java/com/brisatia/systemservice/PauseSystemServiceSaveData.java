/*
 * Wraps the Response that save returns; the final field is set only in the constructor, so an
 * instance keeps the same Response reference, and toString prints it as mResponse=null when none
 * was given.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of save; only the response.
 */
public final class PauseSystemServiceSaveData {

    final Response mResponse;

    public PauseSystemServiceSaveData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "PauseSystemServiceSaveData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
