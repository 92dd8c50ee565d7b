/*
 * Holds the Response and RadioCategory list of getCategories in two final fields set by the
 * constructor; the getters return them as they are, and toString joins both for logs.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.RadioCategory;
import com.brisatia.domain.Response;

/**
 * Immutable result of getCategories; the list is stored and returned by reference.
 */
public final class RadioSystemServiceGetCategoriesData {

    final Response mResponse;

    final java.util.ArrayList<RadioCategory> mList;

    public RadioSystemServiceGetCategoriesData(
            Response response,

            java.util.ArrayList<RadioCategory> list) {
        this.mResponse = response;

        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * Null if the constructor was given null; nothing substitutes an empty list.
     */
    public java.util.ArrayList<RadioCategory> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "RadioSystemServiceGetCategoriesData{"
                + "mResponse=" + mResponse
                + "," + "mList=" + mList
                + "}";
    }
}
