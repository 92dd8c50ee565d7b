/*
 * Stand-in for the Kochava v3 tracker (com.kochava.base.Tracker); not served by any registry. Only
 * the members the app calls: configure, sendEvent, setIdentityLink and their builders. It records
 * nothing remote: events and identity links are kept in memory only.
 */
package com.kochava.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
    private static Configuration configuration;
    private static final List<Event> events = new ArrayList<>();
    private static final Map<String, String> identityLink = new HashMap<>();

    private Tracker() {
    }

    public static synchronized void configure(Configuration configuration) {
        Tracker.configuration = configuration;
    }

    /**
     * In this stub an event is only added to the static in-memory list, and it is dropped while
     * configure has never been called, whereas the Kochava SDK sends events to its servers.
     */
    public static synchronized void sendEvent(Event event) {
        if (configuration != null) events.add(event);
    }

    public static synchronized void setIdentityLink(IdentityLink link) {
        if (configuration != null) identityLink.putAll(link.values);
    }

    public static final class Configuration {
        final Context context;
        String appGuid = "";
        int logLevel;

        public Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }

    public static final class Event {
        final String name;
        final Map<String, Object> custom = new HashMap<>();

        public Event(String name) {
            this.name = name;
        }

        public Event addCustom(String key, long value) {
            custom.put(key, value);
            return this;
        }

        public Event addCustom(String key, double value) {
            custom.put(key, value);
            return this;
        }

        public Event addCustom(String key, String value) {
            custom.put(key, value);
            return this;
        }

        public Event addCustom(String key, Date value) {
            custom.put(key, value);
            return this;
        }
    }

    public static final class IdentityLink {
        final Map<String, String> values = new HashMap<>();

        public IdentityLink add(Map<String, String> values) {
            this.values.putAll(values);
            return this;
        }
    }
}
