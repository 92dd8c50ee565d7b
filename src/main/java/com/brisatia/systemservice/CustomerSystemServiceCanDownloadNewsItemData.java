/*
 * Carries the Response and the canDownload flag for a news item, both final and set only in the
 * constructor. The flag is a primitive, so it is never null, and toString prints it as true or
 * false next to the Response.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of canDownloadNewsItem.
 */
public final class CustomerSystemServiceCanDownloadNewsItemData {

    final Response mResponse;

    final boolean mCanDownload;

    public CustomerSystemServiceCanDownloadNewsItemData(
            Response response,

            boolean canDownload) {
        this.mResponse = response;

        this.mCanDownload = canDownload;
    }

    public Response getResponse() {
        return mResponse;
    }

    public boolean getCanDownload() {
        return mCanDownload;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceCanDownloadNewsItemData{"
                + "mResponse=" + mResponse
                + "," + "mCanDownload=" + mCanDownload
                + "}";
    }
}
