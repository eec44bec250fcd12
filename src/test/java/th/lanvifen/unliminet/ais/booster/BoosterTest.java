/*
 * Drives the booster screens under Robolectric: the booster tab of the main activity, and the
 * detail activity, which is opened with the booster's code as the intent action. Tests seed
 * preferences, build the activities, and drain the main looper after each action so posted list
 * reloads and dialogs have run before asserting. Dialling is checked through the started intents.
 * With CALL_PHONE granted, subscribing starts an ACTION_CALL with '#' encoded as %23. Without it,
 * subscribing starts a permission request, and a refusal shows a toast.
 */
package th.lanvifen.unliminet.ais.booster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.utils.PromotionDatabase;
import th.lanvifen.unliminet.favorites.MainActivity;
import th.lanvifen.unliminet.favorites.R;
import th.lanvifen.unliminet.favorites.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class BoosterTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Runs every task queued on the main looper; this is how posted UI updates and local
     * broadcasts reach the views in these tests.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds the database from the main raw data first, as the day pages would, so the detail
     * activity finds its rows. The activity reads the code from the intent's action, and setup
     * takes it to the resumed state.
     */
    private BoosterDetailActivity detail(String code) {
        new PromotionDatabase(ctx, R.raw.pro).queryBoosters();   // the day pages create the database first
        BoosterDetailActivity a = Robolectric.buildActivity(BoosterDetailActivity.class, new Intent(code)).setup().get();
        idle();
        return a;
    }

    /**
     * Presses apply, then confirms with the positive button of the dialog that opens; what gets
     * started next depends on the CALL_PHONE permission.
     */
    private static void subscribe(BoosterDetailActivity a) {
        a.findViewById(R.id.apply_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    // Job 10: the booster tab lists boosters and booster favourites; a tap opens the booster detail.
    @Test
    public void boosterTabListsBoostersAndFavorites() {
        // Stores the dial string of a day package as favourite list 0, to show that it does not
        // appear among booster favourites.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("favorite0", "*777*701*100878#").apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(4).performClick();
        idle();
        // The tab clicked above, index 4, is the booster tab; its fragment is looked up among the
        // fragment manager's fragments.
        View page = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BoosterListFragment) page = f.getView();
        }
        ListView boosters = page.findViewById(R.id.listInternet);
        ListView favorites = page.findViewById(R.id.listFavorite);
        assertEquals(4, boosters.getAdapter().getCount());
        View row = boosters.getAdapter().getView(1, null, boosters);
        // Rows show amount, days and price joined by " / ", with the dial string below.
        assertEquals("1 GB / 3 days / 29 baht", ((TextView) row.findViewById(R.id.text1)).getText().toString());
        assertEquals("*777*751*100878#", ((TextView) row.findViewById(R.id.text2)).getText().toString());
        View row15 = boosters.getAdapter().getView(3, null, boosters);
        assertEquals("5 GB / 15 days / 99 baht", ((TextView) row15.findViewById(R.id.text1)).getText().toString());
        assertEquals(0, favorites.getAdapter().getCount());   // a day package's code is no booster favourite
        assertEquals(View.GONE, page.findViewById(R.id.titleFavorite).getVisibility());

        // The item click starts the detail activity with the row's code as the intent action.
        boosters.performItemClick(row, 1, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(BoosterDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("777_751", open.getAction());

        BoosterDetailActivity detail = detail("777_752");
        RoboMenu menu = new RoboMenu(detail);
        detail.onCreateOptionsMenu(menu);
        // Marking the booster as a favourite from the detail menu updates the main page's
        // favourite list once the looper runs. The list title becomes visible because the list is
        // no longer empty.
        detail.onMenuItemSelected(0, menu.findItem(R.id.action_favorite));
        idle();
        assertEquals(1, favorites.getAdapter().getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.titleFavorite).getVisibility());
        favorites.performItemClick(favorites.getAdapter().getView(0, null, favorites), 0, 0);
        assertEquals("777_752", shadowOf(main).getNextStartedActivity().getAction());
    }

    // Job 11: booster facts; the 777_7026 region picker rewrites the shown and dialled code.
    @Test
    public void regionPickerRewritesCodeAndDials() {
        // Granted up front so that subscribing dials straight away instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        BoosterDetailActivity a = detail("777_7026");
        // 19 baht plus 7% VAT is 20.33 baht.
        assertEquals("19 baht (20.33 baht incl. VAT)", text(a, R.id.price));
        assertEquals("1 day", text(a, R.id.day));
        assertEquals("500 MB", text(a, R.id.data_full_amount));
        assertTrue(text(a, R.id.code).contains("*777*7026*100878#"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.booster_19).getVisibility());

        ((Spinner) a.findViewById(R.id.booster_19_spinner)).setSelection(1);   // Bangkok
        idle();
        // The selected region rewrites both the middle group of the shown code and the data
        // amount, and the dialled string uses the rewritten code.
        assertEquals("*777*7627*100878#", text(a, R.id.code));
        assertEquals("1 GB", text(a, R.id.data_full_amount));
        subscribe(a);
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:*777*7627*100878%23", call.getDataString());
    }

    // Job 11: an unknown code returns to the splash; a refused CALL_PHONE asks instead of dialling.
    @Test
    public void unknownCodeAndRefusedCallPermission() {
        // A region code saved in the package-named preferences is restored when the detail opens.
        ctx.getSharedPreferences(ctx.getPackageName(), 0).edit().putString("booster19code", "7632").apply();   // region saved on an earlier visit
        BoosterDetailActivity a = detail("777_7026");
        assertEquals("*777*7632*100878#", text(a, R.id.code));
        // finished in onCreate, the activity goes no further (as on a device)
        BoosterDetailActivity unknown = Robolectric.buildActivity(BoosterDetailActivity.class,
                new Intent("777_999")).create().get();
        // Only create was run, because the activity finishes in onCreate for a code that is not in
        // the database and starts the splash screen.
        assertTrue(unknown.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(unknown).getNextStartedActivity().getComponent().getClassName());

        // Without CALL_PHONE, subscribing starts only the permission request; no call intent
        // follows.
        subscribe(a);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        assertNull(shadowOf(a).getNextStartedActivity());
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        // A refusal shows the cannot_make_call toast and dials nothing.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(ctx.getString(R.string.cannot_make_call), ShadowToast.getTextOfLatestToast());

        // granted at the prompt, the call goes out
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // A granted result then dials the code of the saved region.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:*777*7632*100878%23", call.getDataString());
    }
}
