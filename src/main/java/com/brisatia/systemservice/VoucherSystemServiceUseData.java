/*
 * Holds the Response of use, the only outcome of a redemption that this class carries; the
 * constructor sets it once and toString prints it.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of use; only the response.
 */
public final class VoucherSystemServiceUseData {

    final Response mResponse;

    public VoucherSystemServiceUseData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "VoucherSystemServiceUseData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
