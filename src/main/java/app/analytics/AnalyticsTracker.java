/*
 * Builds Google Analytics hits for a fatal exception, an event, a screen view and a one-product
 * purchase, and sends each through the Tracker in the tracker field. Each method reads that field
 * once and does nothing when it is null. The purchase hit is built before that check, so its
 * objects are made even when nothing is sent. Instances come from the constructor directly or from
 * Companion.create, which passes its arguments straight through.
 */
package app.analytics;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

public final class AnalyticsTracker {
    /**
     * Static entry point for create; it is built with a null marker through the public
     * constructor.
     */
    public static final AnalyticsTracker.Companion Companion = new AnalyticsTracker.Companion(null);
    /**
     * Read by every send method, each of which skips its hit when this is null.
     */
    private Tracker tracker;

    public final void sendException(String msg) {
        Tracker it = this.tracker;
        if (it != null) {
            HitBuilders.ExceptionBuilder builder = new HitBuilders.ExceptionBuilder();
            builder.setDescription(msg);
            // Every exception sent here is marked fatal, whatever the message says.
            builder.setFatal(true);
            it.send(builder.build());
        }

    }

    public final void sendEvent(String category, String action, String label, long value) {
        Tracker it = this.tracker;
        if (it != null) {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory(category);
            builder.setAction(action);
            builder.setLabel(label);
            builder.setValue(value);
            it.send(builder.build());
        }

    }

    public final void sendScreenView() {
        Tracker it = this.tracker;
        if (it != null) {
            it.send(new HitBuilders.ScreenViewBuilder().build());
        }

    }

    /**
     * Revenue is the single price and is not multiplied by quantity: price 100.0 and quantity 2
     * give revenue 100.0 and tax 7.0.
     */
    public final void trackPurchase(String productId, String name, String type, String brand, String variant, double price, int quantity, String tid) {
        Product product = new Product();
        product.setId(productId);
        product.setName(name);
        product.setCategory(type);
        product.setBrand(brand);
        product.setVariant(variant);
        product.setPrice(price);
        product.setQuantity(quantity);
        ProductAction productAction = new ProductAction("purchase");
        productAction.setTransactionId(tid);
        // The type string fills both the product category and the transaction affiliation.
        productAction.setTransactionAffiliation(type);
        productAction.setTransactionRevenue(price);
        // The tax is 7% of the price; 100.0 gives 7.0.
        productAction.setTransactionTax(price * 0.07D);
        productAction.setTransactionShipping(0.0D);
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        builder.addProduct(product);
        builder.setProductAction(productAction);
        Tracker tracker = this.tracker;
        if (tracker != null) {
            // The currency code is set on the tracker, not on the builder, so it also applies to
            // later hits sent through this tracker.
            tracker.set("&cu", "THB");
            tracker.send(builder.build());
        }

    }

    /** The value is not kept. */
    public final void setScreenName(String value) {
    }

    public AnalyticsTracker(Context app, String ua) {
    }

    public static final class Companion {
        public final AnalyticsTracker create(Context app, String ua) {
            return new AnalyticsTracker(app, ua);
        }

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
