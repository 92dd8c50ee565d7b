/*
 * Pairs a Response with a Customer from the customer fetch. Both references are final and stored
 * as given, so the getters return the very objects passed in, and toString joins the texts of the
 * Response and the Customer.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Customer;
import com.brisatia.domain.Response;

/**
 * Immutable result of getData; the customer as the server returned it.
 */
public final class CustomerSystemServiceGetData {

    final Response mResponse;

    final Customer mCustomer;

    public CustomerSystemServiceGetData(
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
        return "CustomerSystemServiceGetData{"
                + "mResponse=" + mResponse
                + "," + "mCustomer=" + mCustomer
                + "}";
    }
}
