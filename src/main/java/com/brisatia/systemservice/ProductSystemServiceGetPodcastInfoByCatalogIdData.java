/*
 * Holds the Response of getPodcastInfoByCatalogId together with the podcast info as one String;
 * both are final, set by the constructor and returned unchanged.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of getPodcastInfoByCatalogId; info is the text shown as the podcast's more-info
 * message.
 */
public final class ProductSystemServiceGetPodcastInfoByCatalogIdData {

    final Response mResponse;

    /**
     * A null info is stored as it is, and toString then prints mInfo=null.
     */
    final String mInfo;

    public ProductSystemServiceGetPodcastInfoByCatalogIdData(
            Response response,

            String info) {
        this.mResponse = response;

        this.mInfo = info;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getInfo() {
        return mInfo;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceGetPodcastInfoByCatalogIdData{"
                + "mResponse=" + mResponse
                + "," + "mInfo=" + mInfo
                + "}";
    }
}
