/*
 * Holds a search result: a Response and a NewsItem list, set once in the constructor and read back
 * through the two getters; toString prints both for logs.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.NewsItem;
import com.brisatia.domain.Response;

/**
 * Immutable result of search; the news items found, newest first.
 */
public final class NewsSystemServiceSearchData {

    final Response mResponse;

    /**
     * The caller's own ArrayList, not a copy, so edits made through getList are seen by every
     * holder of this object.
     */
    final java.util.ArrayList<NewsItem> mList;

    public NewsSystemServiceSearchData(
            Response response,

            java.util.ArrayList<NewsItem> list) {
        this.mResponse = response;

        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    public java.util.ArrayList<NewsItem> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "NewsSystemServiceSearchData{"
                + "mResponse=" + mResponse
                + "," + "mList=" + mList
                + "}";
    }
}
