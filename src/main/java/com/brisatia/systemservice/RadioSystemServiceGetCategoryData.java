/*
 * Pairs the Response of getCategory with the single RadioCategory it returned; both fields are
 * final, so an instance keeps the same two references for its whole life.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.RadioCategory;
import com.brisatia.domain.Response;

/**
 * Immutable result of getCategory.
 */
public final class RadioSystemServiceGetCategoryData {

    final Response mResponse;

    final RadioCategory mCategory;

    public RadioSystemServiceGetCategoryData(
            Response response,

            RadioCategory category) {
        this.mResponse = response;

        this.mCategory = category;
    }

    public Response getResponse() {
        return mResponse;
    }

    public RadioCategory getCategory() {
        return mCategory;
    }

    @Override
    public String toString() {
        // A missing category prints as mCategory=null, because string concatenation turns a null
        // reference into that text.
        return "RadioSystemServiceGetCategoryData{"
                + "mResponse=" + mResponse
                + "," + "mCategory=" + mCategory
                + "}";
    }
}
