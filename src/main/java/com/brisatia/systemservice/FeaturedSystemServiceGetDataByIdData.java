/*
 * Bundles four values from one featured-page query: a Response, an ArrayList of FeaturedData, a
 * title and a header-behaviour string. All four are final and set in a single constructor call, in
 * that order.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.FeaturedData;
import com.brisatia.domain.Response;

/**
 * Immutable result of getDataById: the page's blocks, its title and its header behaviour.
 */
public final class FeaturedSystemServiceGetDataByIdData {

    final Response mResponse;

    /**
     * The same ArrayList object is returned by getList, so changes made through it show up in this
     * holder.
     */
    final java.util.ArrayList<FeaturedData> mList;

    final String mTitle;

    /**
     * A plain String, so no set of allowed values is enforced here.
     */
    final String mHeaderBehavior;

    public FeaturedSystemServiceGetDataByIdData(
            Response response,

            java.util.ArrayList<FeaturedData> list,

            String title,

            String headerBehavior) {
        this.mResponse = response;

        this.mList = list;

        this.mTitle = title;

        this.mHeaderBehavior = headerBehavior;
    }

    public Response getResponse() {
        return mResponse;
    }

    public java.util.ArrayList<FeaturedData> getList() {
        return mList;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getHeaderBehavior() {
        return mHeaderBehavior;
    }

    @Override
    public String toString() {
        // Prints all four fields in declaration order, e.g.
        // FeaturedSystemServiceGetDataByIdData{mResponse=null,mList=[],mTitle=null,mHeaderBehavior=null}
        // for an empty list and unset strings.
        return "FeaturedSystemServiceGetDataByIdData{"
                + "mResponse=" + mResponse
                + "," + "mList=" + mList
                + "," + "mTitle=" + mTitle
                + "," + "mHeaderBehavior=" + mHeaderBehavior
                + "}";
    }
}
