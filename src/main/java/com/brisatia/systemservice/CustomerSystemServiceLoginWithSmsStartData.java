/*
 * Wraps the single final Response from the first SMS login step; no customer is carried at this
 * stage.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of loginWithSmsStart; only the response, as the flow ends in
 * loginWithSmsValidate.
 */
public final class CustomerSystemServiceLoginWithSmsStartData {

    final Response mResponse;

    public CustomerSystemServiceLoginWithSmsStartData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        // A null response prints as CustomerSystemServiceLoginWithSmsStartData{mResponse=null}.
        return "CustomerSystemServiceLoginWithSmsStartData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
