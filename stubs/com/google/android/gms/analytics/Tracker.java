// Stand-in for the analytics service's tracker class, not the real library (the real one is not served).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Keeps the fields that are set and drops every hit it is sent. */
public class Tracker {
    private final Map<String, String> fields = new HashMap<>();

    /**
     * Unlike the library's Tracker, nothing is queued for sending.
     */
    public void send(Map<String, String> hit) {
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }
}
