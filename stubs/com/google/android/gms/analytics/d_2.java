// Stand-in for the analytics service's exception hit builder class, not the real library (the real one is not served).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Records the exception fields that are set. */
public class d_2 {
    private final Map<String, String> m = new HashMap<>();

    public void e(String description) {
        m.put("description", description);
    }

    public void f(boolean fatal) {
        m.put("fatal", String.valueOf(fatal));
    }

    public Map<String, String> b() {
        return m;
    }
}
