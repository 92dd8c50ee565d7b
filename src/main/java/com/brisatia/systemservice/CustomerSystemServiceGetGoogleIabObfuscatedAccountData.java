/*
 * Pairs a Response with the account string of that request, both final and set in the constructor.
 * The string is kept as passed, with no check for null or empty, and toString prints it beside the
 * Response. A caller should therefore read the Response before relying on the string.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Immutable result of getGoogleIabObfuscatedAccount.
 */
public final class CustomerSystemServiceGetGoogleIabObfuscatedAccountData {

    final Response mResponse;

    final String mObfuscatedAccount;

    public CustomerSystemServiceGetGoogleIabObfuscatedAccountData(
            Response response,

            String obfuscatedAccount) {
        this.mResponse = response;

        this.mObfuscatedAccount = obfuscatedAccount;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getObfuscatedAccount() {
        return mObfuscatedAccount;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceGetGoogleIabObfuscatedAccountData{"
                + "mResponse=" + mResponse
                + "," + "mObfuscatedAccount=" + mObfuscatedAccount
                + "}";
    }
}
