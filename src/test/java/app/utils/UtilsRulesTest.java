/*
 * Runs under Robolectric against the packaged raw data and Robolectric's preference storage. It
 * checks promotion database queries and reset, the keys and change broadcasts of favourites, the
 * update-check schedule and version comparison, and carrier detection from a shadowed
 * TelephonyManager. Each object under test is built from the application context after its
 * preferences are seeded, so the seeded state is what it loads.
 */
package app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import app.core.lib.utils.version.VersionChecker;
import th.lanvifen.unliminet.favorites.R;

/** Rules behind jobs 1, 3, 6, 10, 12, 15, 16: database, favourites, update bookkeeping, carrier. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Joins one column over the remaining rows with single spaces and closes the cursor. The
     * do-while reads before it moves, so the cursor must already be on its first row; an empty
     * cursor would throw on the first read.
     */
    private static String codes(Cursor c, String column) {
        StringBuilder sb = new StringBuilder();
        do {
            sb.append(c.getString(c.getColumnIndexOrThrow(column))).append(' ');
        } while (c.moveToNext());
        c.close();
        return sb.toString().trim();
    }

    // jobs 1/3/10/15: loading the raw data and the queries of the pages
    @Test
    public void promotionDatabaseLoadsQueriesAndResets() {
        PromotionDatabase db = new PromotionDatabase(ctx, R.raw.pro);
        // The version comes from the raw data file loaded here.
        assertEquals(89, db.getVersion());
        assertEquals("777_701 777_702 777_703", codes(db.queryInternetByDay("1d"), "code"));
        assertEquals("facebook line", codes(db.querySocialByDay("1d"), "social"));
        assertEquals("social social", codes(db.querySocialByDay("1d"), "type"));
        assertEquals("777_7026 777_751 777_752 777_753", codes(db.queryBoosters(), "code"));
        // The returned cursor already sits on the matching row, so its columns are read without
        // moving it; an unknown code gives null instead of a cursor.
        Cursor row = db.queryByCode("777_738");
        assertEquals("199 0 10 Mbps wifi_4g10Mbps_autorenewal_cancel*777*738*0#", row.getInt(row.getColumnIndexOrThrow("price")) + " "
                + row.getInt(row.getColumnIndexOrThrow("postpaid")) + " " + row.getString(row.getColumnIndexOrThrow("high")) + " "
                + row.getString(row.getColumnIndexOrThrow("remark")));
        row.close();
        assertNull(db.queryByCode("999_999"));

        db.reset();
        // After reset, a database built from the postpaid data returns none of the first data
        // set's codes.
        PromotionDatabase post = new PromotionDatabase(ctx, R.raw.postpaid);
        assertNull(post.queryByCode("777_701"));
        assertEquals("1", codes(post.queryByCode("777_801"), "postpaid"));
    }

    // job 6: keys of the favourite lists
    @Test
    public void favoriteKeys() {
        // Three ids map to fixed key names; any other id, such as 7 or 31, gives "favorite"
        // followed by the id.
        assertEquals("favorite7", new FavoritesManager(ctx, 7).getKey());
        assertEquals("favorite_prepaid_service", new FavoritesManager(ctx, 1811).getKey());
        assertEquals("favorite_postpaid_service", new FavoritesManager(ctx, 1812).getKey());
        assertEquals("favorite_months", new FavoritesManager(ctx, 32).getKey());
        assertEquals("favorite31", new FavoritesManager(ctx, 31).getKey());
    }

    // job 6: favourites persist, reload and announce changes
    @Test
    public void favoritesPersistAndBroadcast() {
        int[] changes = {0};
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes[0]++;
            }
        }, new IntentFilter("favoriteChanged"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Seeded before the manager is built, and the new manager reports this stored code as a
        // favourite.
        prefs.edit().putString("favorite1", "777_701").apply();
        FavoritesManager fav = new FavoritesManager(ctx, 1);
        assertTrue(fav.isFavorite("777_701"));
        fav.addFavorite("777_702");
        fav.addFavorite("777_703");
        fav.removeFavorite("777_701");
        // Local broadcasts are delivered through the main looper, so they are counted only after
        // it runs; two adds and one remove give 3.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, changes[0]);
        // Codes are stored joined by ';' in insertion order, and the removed code is gone.
        assertEquals("777_702;777_703", prefs.getString("favorite1", null));
        FavoritesManager again = new FavoritesManager(ctx, 1);
        assertTrue(again.isFavorite("777_702") && again.isFavorite("777_703"));
        assertFalse(again.isFavorite("777_701"));
    }

    // job 16: when to check again, which version is newer, dismiss
    @Test
    public void versionCheckerScheduleAndCompare() {
        VersionChecker checker = new VersionChecker(ctx, "1.32.4");
        assertTrue(checker.shouldCheck(48));
        checker.onUpdateResult(null);
        assertTrue(checker.shouldCheck(48));
        assertNull(checker.getLatestVersion());
        // "1.32.10" counts as newer than "1.32.4" because the third parts are compared as numbers.
        checker.onUpdateResult("1.32.10");
        assertFalse(checker.shouldCheck(48));
        assertEquals("1.32.10", checker.getLatestVersion());
        checker.onUpdateResult(null);
        assertEquals("1.32.10", checker.getLatestVersion());
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        // 47 hours back is still inside the 48-hour window. Exactly 48 hours back, plus the
        // milliseconds the test takes, passes the >= limit.
        prefs.edit().putLong("update_checked_at", System.currentTimeMillis() - 47 * 3600000L).apply();
        assertFalse(checker.shouldCheck(48));
        prefs.edit().putLong("update_checked_at", System.currentTimeMillis() - 48 * 3600000L).apply();
        assertTrue(checker.shouldCheck(48));
        // Dismissing hides 1.32.10. A different report such as 1.33 shows again, while a version
        // equal to or older than 1.32.4 does not.
        checker.dismiss();
        assertNull(checker.getLatestVersion());
        checker.onUpdateResult("1.33");
        assertEquals("1.33", checker.getLatestVersion());
        checker.onUpdateResult("1.32.4");
        assertNull(checker.getLatestVersion());
        checker.onUpdateResult("1.9");
        assertNull(checker.getLatestVersion());
    }

    // jobs 4/7: carrier checks
    @Test
    public void carrierInfo() {
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
        tm.setSimOperatorName("AIS");
        // Each listed operator code is supported, and toString returns the code unchanged.
        for (String op : new String[]{"52001", "52003", "52015"}) {
            tm.setNetworkOperator(op);
            CarrierInfo info = new CarrierInfo(ctx);
            assertTrue(info.isSupportedOperator());
            assertEquals(op, info.toString());
        }
        // A well-formed but unlisted code is a valid network but not a supported operator; the SIM
        // operator name is read separately.
        tm.setNetworkOperator("52099");
        CarrierInfo other = new CarrierInfo(ctx);
        assertTrue(other.isValidNetwork());
        assertFalse(other.isSupportedOperator());
        assertEquals("AIS", other.getSimOperatorName());
        // A four-character code is not a valid network, and toString then returns an empty string.
        tm.setNetworkOperator("5200");
        CarrierInfo invalid = new CarrierInfo(ctx);
        assertFalse(invalid.isValidNetwork() || invalid.isSupportedOperator());
        assertEquals("", invalid.toString());
    }
}
