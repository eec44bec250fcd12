// Stand-in for the analytics service's product class, not the real library (the real one is not served).
package com.google.android.gms.analytics.i;

import java.util.HashMap;
import java.util.Map;

/** Records the product fields that are set. */
public class a_2 {
    public final Map<String, String> m = new HashMap<>();

    public void d(String id) {
        m.put("id", id);
    }

    public void e(String name) {
        m.put("name", name);
    }

    public void c(String category) {
        m.put("category", category);
    }

    public void b(String brand) {
        m.put("brand", brand);
    }

    public void h(String variant) {
        m.put("variant", variant);
    }

    public void f(double price) {
        m.put("price", String.valueOf(price));
    }

    public void g(int quantity) {
        m.put("quantity", String.valueOf(quantity));
    }
}
