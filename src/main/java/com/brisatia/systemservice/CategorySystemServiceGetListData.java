/*
 * Pairs the Response of CategorySystemService.getList with its Category list. The list is mutable
 * and shared, so a caller that edits what getList returns also changes this object; copy it first
 * if the result must stay as received.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Category;
import com.brisatia.domain.Response;

/**
 * Immutable result of getList; the list is stored and returned by reference.
 */
public final class CategorySystemServiceGetListData {

    final Response mResponse;

    final java.util.ArrayList<Category> mList;

    public CategorySystemServiceGetListData(
            Response response,

            java.util.ArrayList<Category> list) {
        this.mResponse = response;

        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    public java.util.ArrayList<Category> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "CategorySystemServiceGetListData{"
                + "mResponse=" + mResponse
                + "," + "mList=" + mList
                + "}";
    }
}
