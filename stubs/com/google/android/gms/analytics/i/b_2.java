// Stand-in for the analytics service's product action class, not the real library (the real one is not served).
package com.google.android.gms.analytics.i;

import java.util.HashMap;
import java.util.Map;

/** Records the action and the transaction fields that are set. */
public class b_2 {
    public final Map<String, String> m = new HashMap<>();

    public b_2(String action) {
        m.put("action", action);
    }

    public void d(String transactionId) {
        m.put("transactionId", transactionId);
    }

    public void c(String type) {
        m.put("type", type);
    }

    public void e(double revenue) {
        m.put("revenue", String.valueOf(revenue));
    }

    public void g(double tax) {
        m.put("tax", String.valueOf(tax));
    }

    public void f(double shipping) {
        m.put("shipping", String.valueOf(shipping));
    }
}
