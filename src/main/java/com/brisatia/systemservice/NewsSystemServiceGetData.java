/*
 * Pairs a Response with a single NewsItem; both fields are final, set once and returned as the
 * same references.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.NewsItem;
import com.brisatia.domain.Response;

/**
 * Immutable result of get.
 */
public final class NewsSystemServiceGetData {

    final Response mResponse;

    /**
     * Stored with no check, so a null item is returned as null and printed as mNewsItem=null.
     */
    final NewsItem mNewsItem;

    public NewsSystemServiceGetData(
            Response response,

            NewsItem newsItem) {
        this.mResponse = response;

        this.mNewsItem = newsItem;
    }

    public Response getResponse() {
        return mResponse;
    }

    public NewsItem getNewsItem() {
        return mNewsItem;
    }

    @Override
    public String toString() {
        return "NewsSystemServiceGetData{"
                + "mResponse=" + mResponse
                + "," + "mNewsItem=" + mNewsItem
                + "}";
    }
}
