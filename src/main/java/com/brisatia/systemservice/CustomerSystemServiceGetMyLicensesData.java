/*
 * Pairs a Response with an ArrayList of License values; the references are final, but the list's
 * contents can still change through any holder of it.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.License;
import com.brisatia.domain.Response;

/**
 * Immutable paged result of getMyLicenses; the list is stored and returned by reference.
 */
public final class CustomerSystemServiceGetMyLicensesData {

    final Response mResponse;

    /**
     * The concrete ArrayList type is part of the public constructor and getter signatures, so
     * callers pass and receive an ArrayList, not any List.
     */
    final java.util.ArrayList<License> mList;

    public CustomerSystemServiceGetMyLicensesData(
            Response response,

            java.util.ArrayList<License> list) {
        this.mResponse = response;

        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    public java.util.ArrayList<License> getList() {
        return mList;
    }

    @Override
    public String toString() {
        // The list prints through ArrayList's own toString, so an empty one shows as mList=[].
        return "CustomerSystemServiceGetMyLicensesData{"
                + "mResponse=" + mResponse
                + "," + "mList=" + mList
                + "}";
    }
}
