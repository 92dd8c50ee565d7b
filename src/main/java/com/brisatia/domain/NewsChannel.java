/*
 * Immutable view of one news channel with the customer's choices on it: a local row id, the server
 * channel id, a display name and icon, whether it is followed, whether notifications are on, and
 * an integer order weight. It is not Parcelable; NewsChannelForUpdate carries the subset of these
 * values that goes back to the server.
 */
package com.brisatia.domain;

/**
 * News channel and the customer's follow and notify choices; weight is its position.
 */
public final class NewsChannel {
    final long mId;
    final long mNewsChannelId;
    final String mName;
    final String mIcon;
    final boolean mFollowing;
    /**
     * Kept apart from mFollowing, so a channel can hold notify true while not followed; nothing
     * here ties the two together.
     */
    final boolean mNotify;
    final int mWeight;

    public NewsChannel(long id,
                       long newsChannelId,
                       String name,
                       String icon,
                       boolean following,
                       boolean notify,
                       int weight) {
        mId = id;
        mNewsChannelId = newsChannelId;
        mName = name;
        mIcon = icon;
        mFollowing = following;
        mNotify = notify;
        mWeight = weight;
    }

    public long getId() {
        return mId;
    }

    public long getNewsChannelId() {
        return mNewsChannelId;
    }

    public String getName() {
        return mName;
    }

    public String getIcon() {
        return mIcon;
    }

    public boolean getFollowing() {
        return mFollowing;
    }

    public boolean getNotify() {
        return mNotify;
    }

    public int getWeight() {
        return mWeight;
    }

    @Override
    public String toString() {
        return "NewsChannel{" +
               "mId=" + mId +
               ",mNewsChannelId=" + mNewsChannelId +
               ",mName=" + mName +
               ",mIcon=" + mIcon +
               ",mFollowing=" + mFollowing +
               ",mNotify=" + mNotify +
               ",mWeight=" + mWeight +
               "}";
    }

}
