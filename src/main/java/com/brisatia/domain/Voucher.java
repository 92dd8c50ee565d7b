/*
 * Voucher record: id, code and subscription plan id are stored once in final fields and returned
 * by the getters.
 */
package com.brisatia.domain;

/**
 * Voucher validated by the server, with the plan it subscribes to.
 */
public final class Voucher {
    final long mId;
    final String mCode;
    /**
     * The plan is referenced only by its id; no plan object is held or looked up here.
     */
    final long mSubscriptionPlanId;

    public Voucher(long id,
                   String code,
                   long subscriptionPlanId) {
        mId = id;
        mCode = code;
        mSubscriptionPlanId = subscriptionPlanId;
    }

    public long getId() {
        return mId;
    }

    public String getCode() {
        return mCode;
    }

    public long getSubscriptionPlanId() {
        return mSubscriptionPlanId;
    }

    @Override
    public String toString() {
        return "Voucher{" +
               "mId=" + mId +
               ",mCode=" + mCode +
               ",mSubscriptionPlanId=" + mSubscriptionPlanId +
               "}";
    }

}
