package app.analytics;

import android.content.Context;

import com.google.android.gms.analytics.c_2;
import com.google.android.gms.analytics.f;
import com.google.android.gms.analytics.h;
import com.google.android.gms.analytics.i.b_2;

/**
 * Each send is dropped when tracker is null.
 */
public final class AnalyticsTracker {
    public static final AnalyticsTracker.Companion Companion = new AnalyticsTracker.Companion(null);
    private h tracker;

    public final void sendException(String msg) {
        h it = this.tracker;
        if (it != null) {
            com.google.android.gms.analytics.d_2 builder = new com.google.android.gms.analytics.d_2();
            builder.e(msg);
            builder.f(true);
            it.H(builder.b());
        }

    }

    public final void sendEvent(String category, String action, String label, long value) {
        h it = this.tracker;
        if (it != null) {
            c_2 builder = new c_2();
            builder.f(category);
            builder.e(action);
            builder.g(label);
            builder.h(value);
            it.H(builder.b());
        }

    }

    public final void sendScreenView() {
        h it = this.tracker;
        if (it != null) {
            it.H((new f()).b());
        }

    }

    public final void trackPurchase(String productId, String name, String type, String brand, String variant, double price, int quantity, String tid) {
        com.google.android.gms.analytics.i.a_2 product = new com.google.android.gms.analytics.i.a_2();
        product.d(productId);
        product.e(name);
        product.c(type);
        product.b(brand);
        product.h(variant);
        product.f(price);
        product.g(quantity);
        // type is set on both the product and the action.
        b_2 productAction = new b_2("purchase");
        productAction.d(tid);
        productAction.c(type);
        productAction.e(price);
        // The g() value is 7% of the price; 100.0 gives 7.0.
        productAction.g(price * 0.07D);
        productAction.f(0.0D);
        f builder = new f();
        builder.a(product);
        builder.d(productAction);
        h tracker = this.tracker;
        if (tracker != null) {
            tracker.I("&cu", "THB");
            tracker.H(builder.b());
        }

    }

    /** The value is not kept. */
    public final void setTracker(String value) {
    }

    public AnalyticsTracker(Context app, String ua) {
    }

    public static final class Companion {
        public final AnalyticsTracker create(Context app, String ua) {
            return new AnalyticsTracker(app, ua);
        }

        private Companion() {
        }

        /**
         * The argument is ignored; it only gives this overload a distinct signature.
         */
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
