/*
 * Pairs the Response of a news-item access check with a boolean verdict, both final and set in the
 * constructor. getCanAccess returns the flag as given, so a caller should read it together with
 * the Response rather than alone.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of canAccessNewsItem.
 */
public final class CustomerSystemServiceCanAccessNewsItemData {

    final Response mResponse;

    final boolean mCanAccess;

    public CustomerSystemServiceCanAccessNewsItemData(
            Response response,

            boolean canAccess) {
        this.mResponse = response;

        this.mCanAccess = canAccess;
    }

    public Response getResponse() {
        return mResponse;
    }

    public boolean getCanAccess() {
        return mCanAccess;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceCanAccessNewsItemData{"
                + "mResponse=" + mResponse
                + "," + "mCanAccess=" + mCanAccess
                + "}";
    }
}
