/*
 * Carries the Response from BookmarkSystemService.remove. The field is final and set once in the
 * constructor, and toString embeds the Response's own text.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of remove; only the response.
 */
public final class BookmarkSystemServiceRemoveData {

    final Response mResponse;

    public BookmarkSystemServiceRemoveData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "BookmarkSystemServiceRemoveData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
