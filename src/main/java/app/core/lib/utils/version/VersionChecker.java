/*
 * Keeps update-check state in a private preferences file named after the package, so it survives
 * restarts and is shared by every instance. Callers ask shouldCheck before running a check, pass
 * the outcome to onUpdateResult, then read getLatestVersion to decide whether to prompt. dismiss
 * hides the prompt for the stored version until a different version is reported. Versions are
 * compared as numbers, part by part.
 */
package app.core.lib.utils.version;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own update bookkeeping, kept in the app's preferences: when the last check ran, the
 * newest version it reported and the version whose update prompt was dismissed.
 */
public class VersionChecker {
    private static final String CHECKED = "update_checked_at";
    private static final String LATEST = "update_latest";
    private static final String DISMISSED = "update_dismissed";

    private final SharedPreferences prefs;
    private final String current;

    public VersionChecker(Context context, String currentVersion) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        current = currentVersion;
    }

    /** True when no check was recorded, or the last one is at least that many hours old. */
    public boolean shouldCheck(int hours) {
        // hours is widened to long by the L constant, so 48 hours gives 172800000 ms with no int
        // overflow. The test is >=, so exactly 48 elapsed hours already allows a check.
        return !prefs.contains(CHECKED)
                || System.currentTimeMillis() - prefs.getLong(CHECKED, 0) >= hours * 3600000L;
    }

    /** Records the check time and the reported version; null (skipped or offline) changes nothing. */
    public void onUpdateResult(String version) {
        // Returning on null also keeps the old check time, so shouldCheck stays true and the next
        // start tries again.
        if (version == null) {
            return;
        }
        prefs.edit().putLong(CHECKED, System.currentTimeMillis()).putString(LATEST, version).apply();
    }

    /** The reported version when it is newer than the current one and not dismissed, else null. */
    public String getLatestVersion() {
        String latest = prefs.getString(LATEST, null);
        // The dismissed check is exact string equality, so dismissing "1.32.10" does not hide a
        // later "1.33".
        if (latest == null || latest.equals(prefs.getString(DISMISSED, null)) || compare(latest, current) <= 0) {
            return null;
        }
        return latest;
    }

    /** Hides the prompt for the latest reported version. */
    public void dismiss() {
        // If nothing was reported yet, null is stored, and a null putString removes the dismissed
        // key.
        prefs.edit().putString(DISMISSED, prefs.getString(LATEST, null)).apply();
    }

    /** Compares dotted versions part by part as numbers; missing parts count as 0. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // "1.32.10" is newer than "1.32.4" because 10 > 4, and "1.9" is older than "1.32.4"
            // because 9 < 32. A missing part counts as 0, so "1.32" equals "1.32.0". A part that
            // is not a plain integer makes parseInt throw NumberFormatException.
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
