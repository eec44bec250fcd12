/*
 * Creates the analytics tracker once when the application starts, and hands it out through
 * getAnalytics, which reads it under the instance lock.
 */
package th.lanvifen.unliminet.favorites;

import android.app.Application;

import app.analytics.AnalyticsTracker;

public final class UApplication extends Application {
    private AnalyticsTracker analytics;

    public final AnalyticsTracker getAnalytics() {
        synchronized (this) {
            return this.analytics;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UApplication.this.analytics =
                AnalyticsTracker.Companion.create(this, "UA-00000000-0");
    }
}
