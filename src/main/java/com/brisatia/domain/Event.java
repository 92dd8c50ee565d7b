/*
 * Holds one event's id, name, string data map, processed flag and creation time as final fields.
 * Because mProcessed cannot change, marking an event as processed means building a new Event. The
 * class does not implement Parcelable and copies nothing, so the map and the Date are shared with
 * the caller.
 */
package com.brisatia.domain;

import java.util.Date;
import java.util.HashMap;

/**
 * Analytics or consumption event stored locally until it is processed.
 */
public final class Event {
    final long mId;
    final String mName;
    final HashMap<String, String> mData;
    final boolean mProcessed;
    final Date mCreatedAt;

    public Event(long id,
                 String name,
                 HashMap<String, String> data,
                 boolean processed,
                 Date createdAt) {
        mId = id;
        mName = name;
        mData = data;
        mProcessed = processed;
        mCreatedAt = createdAt;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public HashMap<String, String> getData() {
        return mData;
    }

    public boolean getProcessed() {
        return mProcessed;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public String toString() {
        return "Event{" +
               "mId=" + mId +
               ",mName=" + mName +
               ",mData=" + mData +
               ",mProcessed=" + mProcessed +
               ",mCreatedAt=" + mCreatedAt +
               "}";
    }

}
