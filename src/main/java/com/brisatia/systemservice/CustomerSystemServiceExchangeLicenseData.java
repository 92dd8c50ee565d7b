/*
 * Returns the Response of a licence exchange together with a Customer. Both are final references
 * set in the constructor. The Customer is stored as passed, so the getter hands back that same
 * object, and toString embeds its text.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Customer;
import com.brisatia.domain.Response;

/**
 * Immutable result of exchangeLicense; the customer with the exchanged licence.
 */
public final class CustomerSystemServiceExchangeLicenseData {

    final Response mResponse;

    final Customer mCustomer;

    public CustomerSystemServiceExchangeLicenseData(
            Response response,

            Customer customer) {
        this.mResponse = response;

        this.mCustomer = customer;
    }

    public Response getResponse() {
        return mResponse;
    }

    public Customer getCustomer() {
        return mCustomer;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceExchangeLicenseData{"
                + "mResponse=" + mResponse
                + "," + "mCustomer=" + mCustomer
                + "}";
    }
}
