// Stand-in for the analytics service's product class, not the real library (the real one is not served).
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/** Records the product fields that are set. */
public class Product {
    public final Map<String, String> m = new HashMap<>();

    /**
     * Returns void here; the library's Product setters return the Product for chaining.
     */
    public void setId(String id) {
        m.put("id", id);
    }

    public void setName(String name) {
        m.put("name", name);
    }

    public void setCategory(String category) {
        m.put("category", category);
    }

    public void setBrand(String brand) {
        m.put("brand", brand);
    }

    public void setVariant(String variant) {
        m.put("variant", variant);
    }

    public void setPrice(double price) {
        m.put("price", String.valueOf(price));
    }

    public void setQuantity(int quantity) {
        m.put("quantity", String.valueOf(quantity));
    }
}
