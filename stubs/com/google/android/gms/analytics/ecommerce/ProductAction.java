// Stand-in for the analytics service's product action class, not the real library (the real one is not served).
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/** Records the action and the transaction fields that are set. */
public class ProductAction {
    public final Map<String, String> m = new HashMap<>();

    public ProductAction(String action) {
        m.put("action", action);
    }

    /**
     * Returns void here; the library's ProductAction setters return the action for chaining.
     */
    public void setTransactionId(String transactionId) {
        m.put("transactionId", transactionId);
    }

    public void setTransactionAffiliation(String affiliation) {
        m.put("affiliation", affiliation);
    }

    public void setTransactionRevenue(double revenue) {
        m.put("revenue", String.valueOf(revenue));
    }

    public void setTransactionTax(double tax) {
        m.put("tax", String.valueOf(tax));
    }

    public void setTransactionShipping(double shipping) {
        m.put("shipping", String.valueOf(shipping));
    }
}
