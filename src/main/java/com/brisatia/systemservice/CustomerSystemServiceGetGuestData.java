/*
 * Holds the Response and the Customer from one guest-data call, set once in the constructor and
 * handed back unchanged by the two getters.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Customer;
import com.brisatia.domain.Response;

/**
 * Immutable result of getGuestData; the guest customer.
 */
public final class CustomerSystemServiceGetGuestData {

    final Response mResponse;

    /**
     * Stored without a null check, so a null customer is kept and later returned as null.
     */
    final Customer mCustomer;

    public CustomerSystemServiceGetGuestData(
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
        // A null field prints as the word null, e.g.
        // CustomerSystemServiceGetGuestData{mResponse=null,mCustomer=null}.
        return "CustomerSystemServiceGetGuestData{"
                + "mResponse=" + mResponse
                + "," + "mCustomer=" + mCustomer
                + "}";
    }
}
