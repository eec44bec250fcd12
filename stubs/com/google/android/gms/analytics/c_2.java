// Stand-in for the analytics service's event hit builder class, not the real library (the real one is not served).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Records the event fields that are set. */
public class c_2 {
    private final Map<String, String> m = new HashMap<>();

    public void f(String category) {
        m.put("category", category);
    }

    public void e(String action) {
        m.put("action", action);
    }

    public void g(String label) {
        m.put("label", label);
    }

    public void h(long value) {
        m.put("value", String.valueOf(value));
    }

    public Map<String, String> b() {
        return m;
    }
}
