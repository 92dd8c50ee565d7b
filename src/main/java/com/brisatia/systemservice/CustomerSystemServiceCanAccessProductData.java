/*
 * Bundles three results of a product access check: the Response, a boolean verdict and a reason
 * string. The reason is kept as a plain String, not an enum, so callers compare it with the enum's
 * string values themselves. toString prints all three fields in order.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of canAccessProduct. The reason holds one of the CanDownloadReasonEnum strings.
 */
public final class CustomerSystemServiceCanAccessProductData {

    final Response mResponse;

    final boolean mCanAccess;

    final String mReason;

    public CustomerSystemServiceCanAccessProductData(
            Response response,

            boolean canAccess,

            String reason) {
        this.mResponse = response;

        this.mCanAccess = canAccess;

        this.mReason = reason;
    }

    public Response getResponse() {
        return mResponse;
    }

    public boolean getCanAccess() {
        return mCanAccess;
    }

    public String getReason() {
        return mReason;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceCanAccessProductData{"
                + "mResponse=" + mResponse
                + "," + "mCanAccess=" + mCanAccess
                + "," + "mReason=" + mReason
                + "}";
    }
}
