// Stand-in for the analytics service's screen view hit builder class, not the real library (the real one is not served).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.analytics.i.a_2;
import com.google.android.gms.analytics.i.b_2;

/** Records the product and product action added to the hit, their fields prefixed. */
public class f {
    private final Map<String, String> m = new HashMap<>();

    public void a(a_2 product) {
        product.m.forEach((k, v) -> m.put("product." + k, v));
    }

    public void d(b_2 action) {
        action.m.forEach((k, v) -> m.put("action." + k, v));
    }

    public Map<String, String> b() {
        return m;
    }
}
