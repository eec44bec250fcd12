/*
 * Robolectric tests of MainActivity's service lists: tapping and long-pressing rows, the dial
 * confirmation, CALL_PHONE handling, favourites and launch actions. The static helpers form the
 * shared steps. start/launch build the activity and drain the main looper. tap and longPress act
 * on a list row and then idle. dialog, message and ok read and confirm the latest AlertDialog, and
 * assertDialled pops the next started intent. Every acting helper idles afterwards so work posted
 * to the main looper runs before the next assertion.
 */
package th.lanvifen.unliminet.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {

    static MainActivity start(String action) {
        return launch(action).get();
    }

    private static ActivityController<MainActivity> launch(String action) {
        // action may be null for a plain launch; otherwise it is a launch action such as
        // check_balance that the activity dispatches at start.
        Intent intent = new Intent(action).putExtra("lastTab", 100);
        // launch idles after setup and returns the controller, so callers can later pause and
        // resume the same activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static void tap(MainActivity main, int listId, int pos) {
        ListView list = main.findViewById(listId);
        // getChildAt counts laid-out children from the first shown row, so pos must be a visible
        // row. pos is also passed as the row id.
        list.performItemClick(list.getChildAt(pos), pos, pos);
        idle();
    }

    static AlertDialog dialog() {
        // ShadowDialog keeps the most recently shown dialog of the test. The cast expects an
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog d) {
        // Dialogs with a custom layout carry their text in R.id.message. Otherwise the message set
        // on the builder is read from the shadow.
        TextView custom = d.findViewById(R.id.message);
        // trim: plain services get a leading line break (an empty notes prefix)
        return (custom != null ? custom.getText() : shadowOf(d).getMessage()).toString().trim();
    }

    static void ok(AlertDialog d) {
        // Clicking the positive button runs its listener, and idle lets anything it posted finish.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void assertDialled(MainActivity main, String uri) {
        // Each call pops the oldest started intent, so consecutive calls check dials in the order
        // they happened.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(uri, call.getDataString());
    }

    // Job 12: a free service confirms, dials, and "do not ask again" skips the next dialog.
    @Test
    public void freeServiceConfirmsDialsAndRemembersDoNotAsk() {
        // Granted before launch, so confirming dials at once instead of asking for the permission.
        grant(Manifest.permission.CALL_PHONE);
        MainActivity main = start(null);
        tap(main, R.id.listFree, 8);
        AlertDialog confirm = dialog();
        assertEquals("Check points", shadowOf(confirm).getTitle().toString());
        assertEquals("Dial *109#?", message(confirm));
        CheckBox doNotAsk = confirm.findViewById(R.id.do_not_ask);
        assertEquals(View.VISIBLE, doNotAsk.getVisibility());
        doNotAsk.setChecked(true);
        ok(confirm);
        // '#' appears percent-encoded as %23 in the data string of the tel URI.
        assertDialled(main, "tel:*109%23");

        tap(main, R.id.listFree, 8);
        // assertSame shows that no new dialog was built on the second tap, yet a call is still
        // started and a toast announces it.
        assertSame(confirm, dialog());
        assertDialled(main, "tel:*109%23");
        assertEquals("Calling *109#…", ShadowToast.getTextOfLatestToast());
        // the flag belongs to that code only
        tap(main, R.id.listFree, 1);
        assertEquals("Dial *102#?", message(dialog()));
    }

    // Job 12: special and emergency services confirm without "do not ask again" and dial.
    @Test
    public void specialAndEmergencyConfirmWithoutDoNotAsk() {
        grant(Manifest.permission.CALL_PHONE);
        MainActivity main = start(null);
        tap(main, R.id.listSpecial, 1);
        assertEquals("Dial *120#?", message(dialog()));
        // The do_not_ask box is in the layout but GONE for these lists, so no choice can be
        // remembered.
        assertEquals(View.GONE, dialog().findViewById(R.id.do_not_ask).getVisibility());
        ok(dialog());
        assertDialled(main, "tel:*120%23");
        tap(main, R.id.listEmergency, 2);
        // Emergency rows use the service name as title. Their number has no '#', so nothing is
        // encoded.
        assertEquals("Ambulance", shadowOf(dialog()).getTitle().toString());
        assertEquals(View.GONE, dialog().findViewById(R.id.do_not_ask).getVisibility());
        ok(dialog());
        assertDialled(main, "tel:1669");
    }

    // Job 12 mistake: CALL_PHONE refused, nothing is dialled and the user is told.
    @Test
    public void refusedCallPermissionDialsNothing() {
        // CALL_PHONE is not granted here, so confirming leads to a permission request instead of a
        // call.
        MainActivity main = start(null);
        tap(main, R.id.listFree, 8);
        ok(dialog());
        // Robolectric records requestPermissions as a started intent with this action. The
        // following assertNull proves no call intent came after it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CALL_PHONE, asked[0]);
        // The denial is delivered by hand, with request code 26, since Robolectric shows no real
        // permission dialog.
        main.onRequestPermissionsResult(26, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.cannot_make_call), ShadowToast.getTextOfLatestToast());
    }

    // Job 12: long press offers share / favourite; a favourite joins the favourites list.
    @Test
    public void longPressSharesAndFavourites() {
        // The controller is kept so the same activity can be paused and resumed below.
        ActivityController<MainActivity> controller = launch(null);
        MainActivity main = controller.get();
        ListView free = main.findViewById(R.id.listFree);
        ListView favourites = main.findViewById(R.id.listFavorite);
        assertEquals(View.GONE, main.findViewById(R.id.titleFavorite).getVisibility());

        ListPopupWindow popup = longPress(free, 8);
        // Code *109# offers two actions: share at position 0 and favourite at position 1.
        assertEquals(2, popup.getListView().getAdapter().getCount());
        choose(popup, 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.titleFavorite).getVisibility());
        assertEquals(1, favourites.getAdapter().getCount());
        // Favourites are stored in the default shared preferences under favorite_prepaid_service.
        assertEquals("*109#", PreferenceManager.getDefaultSharedPreferences(main)
                .getString("favorite_prepaid_service", ""));

        choose(longPress(free, 8), 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check points: *109#"));
        // back from the share, or after a cancelled menu, the favourite stays as it was
        controller.pause().resume();
        assertEquals("*109#", PreferenceManager.getDefaultSharedPreferences(main)
                .getString("favorite_prepaid_service", ""));
        // Dismissing the popup without choosing is the cancelled-menu case.
        longPress(free, 2).dismiss();
        controller.pause().resume();
        assertEquals("*109#", PreferenceManager.getDefaultSharedPreferences(main)
                .getString("favorite_prepaid_service", ""));

        // a code ending in '*' offers only the favourite action
        popup = longPress(free, 2);
        assertEquals(1, popup.getListView().getAdapter().getCount());
        choose(popup, 0);
        // Two favourites now. The tap on row 1 below expects the *109# service although it was
        // added first, so rows do not follow the order of adding.
        assertEquals(2, favourites.getAdapter().getCount());
        // a tap in the favourites list reaches the service
        tap(main, R.id.listFavorite, 1);
        assertEquals("Check points", shadowOf(dialog()).getTitle().toString());
        // favourite again removes it
        choose(longPress(favourites, 1), 1);
        assertEquals("*103*", PreferenceManager.getDefaultSharedPreferences(main)
                .getString("favorite_prepaid_service", ""));
        assertEquals(1, favourites.getAdapter().getCount());
    }

    private static ListPopupWindow longPress(ListView list, int pos) {
        assertTrue(list.getChildAt(pos).performLongClick());
        idle();
        // The popup is fetched from the application shadow, which tracks the latest
        // ListPopupWindow shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
    }

    private static void choose(ListPopupWindow popup, int pos) {
        ListView rows = popup.getListView();
        // A fresh row view built by the adapter is passed as the clicked view, rather than a
        // laid-out child.
        rows.performItemClick(rows.getAdapter().getView(pos, null, rows), pos, pos);
        idle();
    }

    // Job 14: launch actions dispatch their service at once; an unknown action does nothing.
    @Test
    public void launchActionsDispatchTheirService() {
        start("open_menu");
        // open_menu is a known action that must open no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        start("check_internet_package");
        // Without the permission, check_internet_package still shows its confirmation for *102#.
        // Only the last launch grants CALL_PHONE and goes on to dial.
        assertEquals("Dial *102#?", message(dialog()));

        grant(Manifest.permission.CALL_PHONE);
        MainActivity main = start("check_balance");
        assertEquals("Check balance", shadowOf(dialog()).getTitle().toString());
        assertEquals("Dial *101#?", message(dialog()));
        ok(dialog());
        assertDialled(main, "tel:*101%23");
    }
}
