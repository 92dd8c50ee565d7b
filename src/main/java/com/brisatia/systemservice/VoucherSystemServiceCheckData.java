/*
 * Holds the Response of check and the Voucher found for the code, both final and set by the
 * constructor; the getters return the stored references.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;
import com.brisatia.domain.Voucher;

/**
 * Immutable result of check; the voucher that the code names.
 */
public final class VoucherSystemServiceCheckData {

    final Response mResponse;

    /**
     * Stored even when null, since no check is made; toString then shows mVoucher=null.
     */
    final Voucher mVoucher;

    public VoucherSystemServiceCheckData(
            Response response,

            Voucher voucher) {
        this.mResponse = response;

        this.mVoucher = voucher;
    }

    public Response getResponse() {
        return mResponse;
    }

    public Voucher getVoucher() {
        return mVoucher;
    }

    @Override
    public String toString() {
        return "VoucherSystemServiceCheckData{"
                + "mResponse=" + mResponse
                + "," + "mVoucher=" + mVoucher
                + "}";
    }
}
