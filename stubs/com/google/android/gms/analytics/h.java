// Stand-in for the analytics service's tracker class, not the real library (the real one is not served).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Keeps the fields that are set and drops every hit it is sent. */
public class h {
    private final Map<String, String> fields = new HashMap<>();

    public void H(Map<String, String> hit) {
    }

    public void I(String key, String value) {
        fields.put(key, value);
    }
}
