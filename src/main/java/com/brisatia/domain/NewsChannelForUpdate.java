/*
 * Immutable, minimal update record for one channel: its id, the notify choice and the position
 * weight, with no follow flag of its own. All values are stored as given, with no range check on
 * the weight and no check that the id is nonzero.
 */
package com.brisatia.domain;

/**
 * Follow settings of one channel sent to the server; weight is its position.
 */
public final class NewsChannelForUpdate {
    final long mNewsChannelId;
    final boolean mNotify;
    final int mWeight;

    public NewsChannelForUpdate(long newsChannelId,
                                boolean notify,
                                int weight) {
        mNewsChannelId = newsChannelId;
        mNotify = notify;
        mWeight = weight;
    }

    public long getNewsChannelId() {
        return mNewsChannelId;
    }

    public boolean getNotify() {
        return mNotify;
    }

    public int getWeight() {
        return mWeight;
    }

    @Override
    public String toString() {
        return "NewsChannelForUpdate{" +
               "mNewsChannelId=" + mNewsChannelId +
               ",mNotify=" + mNotify +
               ",mWeight=" + mWeight +
               "}";
    }

}
