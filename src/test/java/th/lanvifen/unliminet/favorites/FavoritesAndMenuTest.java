/*
 * Robolectric tests of favourites shared between DetailActivity and MainActivity's day pages, of
 * FavoriteAdapter with empty cursors, and of the main menu's about, postpaid and language items.
 * start builds and idles MainActivity for a given intent. dayPage finds a PackageFragment by its
 * "day" argument and returns its view. menu fills a RoboMenu through onCreateOptionsMenu so items
 * can be read and passed to onMenuItemSelected. State moves through two preference files: prefs,
 * named after the package, and the default shared preferences.
 */
package th.lanvifen.unliminet.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.utils.PromotionDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoritesAndMenuTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE. This file holds the initiation, postpaid and postpaid_alert flags
     * checked below.
     */
    private final SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), 0);

    private static MainActivity start(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static View dayPage(MainActivity main, String day) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Pages are told apart only by their "day" argument, such as "1d" or "2d"; the first
            // match wins.
            if (f instanceof PackageFragment && day.equals(f.getArguments().getString("day"))) return f.getView();
        }
        // Fails with the missing day's name when no page has it.
        throw new AssertionError("no page " + day);
    }

    private static RoboMenu menu(android.app.Activity a) {
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        return menu;
    }

    // Job 6: the detail star adds/removes the code; the day page's favourites follow "favoriteChanged".
    @Test
    public void detailStarTogglesFavoriteOnDayPage() {
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(ctx);
        defaults.edit().putString("favorite1", "*777*799*100878#").apply();   // a code no longer offered
        prefs.edit().putBoolean("initiation", true).apply();
        MainActivity main = start(null);
        ListView favorites = dayPage(main, "1d").findViewById(R.id.listFavorite);
        View title = dayPage(main, "1d").findViewById(R.id.titleFavorite);
        // The stored code matches no offered package, so the list is empty and collapsed to height
        // 0.
        assertEquals(0, favorites.getAdapter().getCount());
        assertEquals(0, favorites.getLayoutParams().height);
        assertEquals(View.GONE, title.getVisibility());

        // The action selects package 777_701; buildActivity supplies the class.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent("777_701")).setup().get();
        MenuItem star = menu(detail).findItem(R.id.action_favorite);
        detail.onMenuItemSelected(0, star);
        shadowOf(Looper.getMainLooper()).idle();
        // Codes are joined with ';' in the order added, so the earlier unknown code stays first.
        assertEquals("*777*799*100878#;*777*701*100878#", defaults.getString("favorite1", null));
        // A new menu is built to read the icon after the toggle; it shows star once the package is
        // a favourite.
        assertEquals(R.drawable.star,
                shadowOf(menu(detail).findItem(R.id.action_favorite).getIcon()).getCreatedFromResId());
        // The already running day page updated without a restart. Its adapter item is the package
        // key, not the dial code.
        assertEquals(1, favorites.getAdapter().getCount());
        assertEquals("777_701", favorites.getAdapter().getItem(0));
        assertEquals(View.VISIBLE, title.getVisibility());
        ListView favorites2 = dayPage(main, "2d").findViewById(R.id.listFavorite);
        // The 2d page does not list it, so favourites are split by day.
        assertEquals(0, favorites2.getAdapter().getCount());

        detail.onMenuItemSelected(0, star);
        shadowOf(Looper.getMainLooper()).idle();
        // Toggling again removes only the added code; the unknown one remains.
        assertEquals("*777*799*100878#", defaults.getString("favorite1", null));
        assertEquals(0, favorites.getAdapter().getCount());
        assertEquals(View.GONE, title.getVisibility());
    }

    // Job 6: an empty cursor adds no favourite rows and breaks nothing.
    @Test
    public void favoriteAdapterTakesEmptyCursors() {
        String[] columns = {"code", "type", "data", "day", "high", "low", "price", "remark", "social"};
        Cursor boosters = new PromotionDatabase(ctx, R.raw.pro).queryBoosters();
        // Count stays 0 with the empty cursors in the first two or in the last position, and a
        // null middle cursor is accepted.
        assertEquals(0, new FavoriteAdapter(ctx, new MatrixCursor(columns), new MatrixCursor(columns), boosters).getCount());
        assertEquals(0, new FavoriteAdapter(ctx, boosters, null, new MatrixCursor(columns)).getCount());
    }

    // Job 15: About shows app and database versions; its item is hidden for store name Google.
    @Test
    public void aboutShowsVersions() {
        MainActivity main = start(null);
        MenuItem about = menu(main).findItem(R.id.action_about);
        // The item is hidden for store name Google, yet selecting it is still handled and returns
        // true.
        assertFalse(about.isVisible());
        assertTrue(main.onMenuItemSelected(0, about));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Both versions appear in one message, split by a line break.
        assertEquals("App version: 1.32.4 (1)\nDatabase version: 89", shadowOf(dialog).getMessage().toString());
    }

    // Job 15: the first postpaid switch asks (cancel keeps prepaid); OK resets and restarts into postpaid.
    @Test
    public void postpaidSwitchAlertsThenRestartsWithPostpaidData() {
        MainActivity main = start(null);
        RoboMenu menu = menu(main);
        // Prepaid is the current mode, so its item is disabled.
        assertFalse(menu.findItem(R.id.action_prepaid).isEnabled());
        main.onMenuItemSelected(0, menu.findItem(R.id.action_postpaid));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.postpaid_alert), shadowOf(alert).getMessage().toString());
        // Cancel leaves postpaid false and the activity running.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("postpaid", false));
        assertFalse(main.isFinishing());

        main.onMenuItemSelected(0, menu.findItem(R.id.action_postpaid));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("postpaid", false));
        assertTrue(prefs.getBoolean("postpaid_alert", false));
        // Confirming deletes the Promotion database file and finishes the activity. The restart
        // below then shows postpaid data.
        assertFalse(ctx.getDatabasePath("Promotion").exists());
        assertTrue(main.isFinishing());

        // The intent queued by the finishing activity starts the postpaid MainActivity.
        MainActivity postpaid = start(shadowOf(main).getNextStartedActivity());
        // Postpaid has 5 tabs, and its first internet package on the 1d page is 777_801.
        assertEquals(5, ((TabWidget) postpaid.findViewById(android.R.id.tabs)).getTabCount());
        ListView internet = dayPage(postpaid, "1d").findViewById(R.id.listInternet);
        assertEquals("777_801", internet.getAdapter().getItem(0));
        menu = menu(postpaid);
        assertTrue(menu.findItem(R.id.action_prepaid).isEnabled());
        assertFalse(menu.findItem(R.id.action_postpaid).isEnabled());

        // once accepted, later switches go straight through
        Dialog last = ShadowDialog.getLatestDialog();
        // Switching to prepaid and back to postpaid changes the flag both times without a dialog.
        postpaid.onMenuItemSelected(0, menu.findItem(R.id.action_prepaid));
        assertFalse(prefs.getBoolean("postpaid", true));
        postpaid.onMenuItemSelected(0, menu.findItem(R.id.action_postpaid));
        assertTrue(prefs.getBoolean("postpaid", false));
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    // Job 15: the language item toggles en/th and restarts with a fresh intent, then in Thai.
    @Test
    public void languageToggleRestartsInThai() {
        // lastTab 2 is set so the test can prove the restart intent drops it.
        MainActivity main = start(new Intent(ctx, MainActivity.class).putExtra("lastTab", 2));
        main.onMenuItemSelected(0, menu(main).findItem(R.id.action_language));
        // The language toggles from en to th in the default preferences.
        assertEquals("th", PreferenceManager.getDefaultSharedPreferences(ctx).getString("language", null));
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertFalse(restart.hasExtra("lastTab"));

        MainActivity thai = start(restart);
        TabWidget tabs = thai.findViewById(android.R.id.tabs);
        // After the restart the tab titles come from the Thai resources, and the language item
        // offers English.
        assertEquals("1 วัน", ((TextView) tabs.getChildTabViewAt(0).findViewById(android.R.id.title)).getText().toString());
        assertEquals("English", menu(thai).findItem(R.id.action_language).getTitle().toString());
    }
}
