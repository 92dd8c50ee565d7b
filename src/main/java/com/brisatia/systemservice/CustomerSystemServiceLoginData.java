/*
 * Holder returned by login, with final fields that keep the Response next to the Customer; both
 * are set once in the constructor, and toString prints both.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Customer;
import com.brisatia.domain.Response;

public final class CustomerSystemServiceLoginData {

    /**
     * Package-private, so other classes in this package can read it directly instead of through
     * the getter.
     */
    final Response mResponse;

    final Customer mCustomer;

    public CustomerSystemServiceLoginData(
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
        return "CustomerSystemServiceLoginData{"
                + "mResponse=" + mResponse
                + "," + "mCustomer=" + mCustomer
                + "}";
    }
}
