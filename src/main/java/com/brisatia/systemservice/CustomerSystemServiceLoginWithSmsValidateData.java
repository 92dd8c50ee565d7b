/*
 * Holds the Response and the Customer from the SMS code check; both are final and set only by the
 * constructor, in parameter order.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Customer;
import com.brisatia.domain.Response;

/**
 * Immutable result of loginWithSmsValidate; like login, it carries the customer.
 */
public final class CustomerSystemServiceLoginWithSmsValidateData {

    final Response mResponse;

    /**
     * Stored unchecked, so whatever the caller passed, null included, is what getCustomer returns.
     */
    final Customer mCustomer;

    public CustomerSystemServiceLoginWithSmsValidateData(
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
        // Prints both fields in order, e.g.
        // CustomerSystemServiceLoginWithSmsValidateData{mResponse=null,mCustomer=null} when
        // neither is set.
        return "CustomerSystemServiceLoginWithSmsValidateData{"
                + "mResponse=" + mResponse
                + "," + "mCustomer=" + mCustomer
                + "}";
    }
}
