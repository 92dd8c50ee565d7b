/*
 * Pairs a Response with an ArrayList of NewsItem values; the references are final, but the list's
 * contents can still be changed by anyone holding it.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.NewsItem;
import com.brisatia.domain.Response;

/**
 * Immutable result of getListByChannel; the channel's news items, newest first.
 */
public final class NewsSystemServiceGetListByChannelData {

    final Response mResponse;

    /**
     * getList returns this same ArrayList, so changes made through it show up here too.
     */
    final java.util.ArrayList<NewsItem> mList;

    public NewsSystemServiceGetListByChannelData(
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
        // The list prints through ArrayList's toString, so an empty result shows as mList=[].
        return "NewsSystemServiceGetListByChannelData{"
                + "mResponse=" + mResponse
                + "," + "mList=" + mList
                + "}";
    }
}
