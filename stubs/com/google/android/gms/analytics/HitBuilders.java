// Stand-in for the analytics service's hit builder classes, not the real library (the real one is not served).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

public class HitBuilders {

    /** Records the event fields that are set. */
    public static class EventBuilder {
        private final Map<String, String> m = new HashMap<>();

        /**
         * Setters return void in this stub, unlike the library's builders, which return the
         * builder for chaining; keys here are plain names, not the library's hit parameters.
         */
        public void setCategory(String category) {
            m.put("category", category);
        }

        public void setAction(String action) {
            m.put("action", action);
        }

        public void setLabel(String label) {
            m.put("label", label);
        }

        public void setValue(long value) {
            m.put("value", String.valueOf(value));
        }

        public Map<String, String> build() {
            return m;
        }
    }

    /** Records the exception fields that are set. */
    public static class ExceptionBuilder {
        private final Map<String, String> m = new HashMap<>();

        public void setDescription(String description) {
            m.put("description", description);
        }

        public void setFatal(boolean fatal) {
            m.put("fatal", String.valueOf(fatal));
        }

        public Map<String, String> build() {
            return m;
        }
    }

    /** Records the product and product action added to the hit, their fields prefixed. */
    public static class ScreenViewBuilder {
        private final Map<String, String> m = new HashMap<>();

        /**
         * A second product overwrites the first's keys here, unlike the library, which numbers
         * each product.
         */
        public void addProduct(Product product) {
            product.m.forEach((k, v) -> m.put("product." + k, v));
        }

        public void setProductAction(ProductAction action) {
            action.m.forEach((k, v) -> m.put("action." + k, v));
        }

        public Map<String, String> build() {
            return m;
        }
    }
}
