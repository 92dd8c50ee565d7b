/*
 * Pairs a Response with a FindawayLicence; both are final, set once and returned as the same
 * references.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.FindawayLicence;
import com.brisatia.domain.Response;

/**
 * Immutable result of getLicence; callers read the stored licence back through
 * FindawayLicenceRepository.
 */
public final class FindawaySystemServiceGetLicenceData {

    final Response mResponse;

    /**
     * Stored with no check, so a null licence is returned as null and printed as mLicence=null.
     */
    final FindawayLicence mLicence;

    public FindawaySystemServiceGetLicenceData(
            Response response,

            FindawayLicence licence) {
        this.mResponse = response;

        this.mLicence = licence;
    }

    public Response getResponse() {
        return mResponse;
    }

    public FindawayLicence getLicence() {
        return mLicence;
    }

    @Override
    public String toString() {
        return "FindawaySystemServiceGetLicenceData{"
                + "mResponse=" + mResponse
                + "," + "mLicence=" + mLicence
                + "}";
    }
}
