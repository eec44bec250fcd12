/*
 * Shows the splash image, then after a delay opens MainActivity, forwarding an optional "action"
 * extra and the last selected tab. While it waits, it starts background tasks that build the
 * promotion database and check for a newer app version. It also sends a screen view and a
 * network-availability event through the application's analytics tracker. onDestroy removes the
 * pending launch if the activity goes away before the delay ends.
 */
package th.lanvifen.unliminet.favorites;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import app.analytics.AnalyticsTracker;
import app.utils.LanguageManager;
import app.utils.PromotionDatabase;
import app.core.lib.utils.version.VersionChecker;
import app.version.VersionLoader;

public class SplashActivity extends Activity {

    private SharedPreferences prefs;
    /**
     * This field is static and is filled by trackSplashScreen from the application; trackEvent
     * relies on it having been set first.
     */
    private static AnalyticsTracker tracker;
    private final Handler handler = new Handler();

    public void trackEvent(String category, String action, String label, long value){
        tracker.sendEvent(category, action, label, value);
    }

    public void trackSplashScreen(){
        UApplication application = (UApplication) getApplication();
        tracker = application.getAnalytics();
        if (tracker == null) {
            return;
        }

        tracker.setScreenName("Splash Screen");
        tracker.sendScreenView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LanguageManager languagemanager = new LanguageManager(this);
        languagemanager.applyStoredLanguage();

        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        setContentView(R.layout.splash_layout);
        ImageView imageView = findViewById(R.id.imageView);
        imageView.setImageResource(R.drawable.unliminet);

        String action = getIntent().getStringExtra("action");
        // A non-empty action halves the wait, to 600 ms instead of 1200 ms.
        final long delayed = (action != null && !action.isEmpty()) ? 600 : 1200;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int lastTab = prefs.getInt("lastTab", -1);
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                // Any non-null action, even an empty one, replaces the stored tab with 100; an
                // empty action still waits the full 1200 ms.
                if (action != null) {
                    intent.setAction(action);
                    lastTab = 100;
                }
                intent.putExtra("lastTab", lastTab);
                startActivity(intent);
                finish();
                // Records the first launch only after MainActivity has been started.
                if (!prefs.getBoolean("initiation", false))
                    prefs.edit().putBoolean("initiation", true).apply();
            }
        }, delayed);

        new LoadConfigTask().execute();

        new UpdateCheckTask().execute();

        // Must run before trackEvent, because it sets the static tracker that trackEvent uses.
        trackSplashScreen();
        boolean isNetworkAvailable = new VersionLoader(this).isNetworkAvailable();
        if (isNetworkAvailable) {
            trackEvent("InternetConnection", "yes", "", 1);
        } else {
            trackEvent("InternetConnection", "no", "", 0);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the delayed runnable so that MainActivity is not started after the splash screen
        // has been destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private class LoadConfigTask extends AsyncTask<Void, Integer, PromotionDatabase> {
        @Override
        protected PromotionDatabase doInBackground(Void... args) {
            // Makes the same postpaid/pro choice as the fragment, but builds the database off the
            // main thread.
            int resource = (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("postpaid", false)) ? R.raw.postpaid : R.raw.pro;
            return new PromotionDatabase(getApplicationContext(), resource);
        }
    }

    private class UpdateCheckTask extends AsyncTask<Void, Integer, String> {
        VersionChecker updateChecker = new VersionChecker(getApplicationContext(), "1.32.4");

        @Override
        protected String doInBackground(Void... args) {
            // shouldCheck(48) gates the fetch; when no check is due, or no network is available,
            // the result is null.
            if (!updateChecker.shouldCheck(48)) {
                return null;
            }

            VersionLoader versionLoader = new VersionLoader(getApplicationContext());
            if (versionLoader.isNetworkAvailable()) {
                return versionLoader.fetchVersion(getApplicationContext().getPackageName(), false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String appVersion) {
            super.onPostExecute(appVersion);
            // Runs on the main thread and hands the fetched version, or null, to the checker.
            updateChecker.onUpdateResult(appVersion);
            Log.i("SplashActivity", "onPostExecute: " + appVersion + " d:false");
        }
    }
}
