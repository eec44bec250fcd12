/*
 * Robolectric tests of DetailActivity, opened for one package whose key, such as "777_738", is the
 * intent action. They cover the shown facts, auto-renewal cancellation, the conditions toggle,
 * applying and dialling, CALL_PHONE requests, menu checks, the code's quick actions and the
 * problem report. initiated() runs before every test, setting the initiation flag and building the
 * promotion database from R.raw.pro. detail() then starts the activity fully set up.
 * clickAndConfirm, grantCall and text are the shared steps: click, idle, press a dialog button,
 * idle again.
 */
package th.lanvifen.unliminet.favorites;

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
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.utils.PromotionDatabase;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * Action of the intent Robolectric records when an activity calls requestPermissions.
     */
    private static final String PERMISSION_UI = "android.content.pm.action.REQUEST_PERMISSIONS";
    /**
     * Application context, reused for intents, preferences and the database.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void initiated() {
        // Sets initiation=true in the preferences file named after the package, the same file
        // FavoritesAndMenuTest writes before starting MainActivity.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("initiation", true).apply();
        // Called here for its side effect of opening the database from the raw resource before any
        // activity needs it. The returned cursor is not kept.
        new PromotionDatabase(app, R.raw.pro).queryBoosters();
    }

    private DetailActivity detail(String code) {
        // The package key goes in as the intent's action, with the explicit DetailActivity
        // component alongside.
        return Robolectric.buildActivity(DetailActivity.class, new Intent(app, DetailActivity.class).setAction(code)).setup().get();
    }

    private static String text(DetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view and idles so its dialog shows. It then presses the given button, idles again
     * and returns the dialog so its title and message can be checked.
     */
    private static AlertDialog clickAndConfirm(View view, int button) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void grantCall() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    // Job 4: the 30-day package shows its facts, the auto-renew cancellation and the conditions.
    @Test
    public void detailShowsPackageAndCancelsAutoRenewal() {
        DetailActivity a = detail("777_738");
        assertEquals("199 baht (212.93 baht incl. VAT)", text(a, R.id.price));
        assertEquals("30 days", text(a, R.id.day));
        // The same full code string is expected later by the share, contact and report checks.
        assertEquals("Code: *777*738*100878#", text(a, R.id.code));
        assertEquals("Unlimited at up to 10 Mbps", text(a, R.id.description));
        assertEquals("Unlimited", text(a, R.id.data_full_amount));
        assertEquals("10 Mbps", text(a, R.id.high_speed));
        assertEquals("-", text(a, R.id.low_speed));
        assertEquals(View.VISIBLE, a.findViewById(R.id.free_wifi).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.free_call).getVisibility());
        // The warning names one cancel code, while the confirmation below dials only *777 and asks
        // the user to follow the menu, so both strings are checked.
        assertEquals("Renews automatically. To cancel, dial *777*738*0#", text(a, R.id.warning_auto_top_up));

        // Granted before the click, so the positive button dials at once.
        grantCall();
        AlertDialog confirm = clickAndConfirm(a.findViewById(R.id.warning_auto_top_up), AlertDialog.BUTTON_POSITIVE);
        assertEquals("To stop auto-renewal, dial *777 and follow the menu. Dial now?",
                shadowOf(confirm).getMessage().toString());
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:*777", call.getDataString());

        View condition = a.findViewById(R.id.condition);
        View notes = a.findViewById(R.id.notes);
        condition.performClick();
        assertEquals(View.VISIBLE, notes.getVisibility());
        // Once shown, the notes are measured to the full width of their parent.
        assertEquals(((View) notes.getParent()).getWidth(), notes.getMeasuredWidth());
        // Each numbered condition ends with a line break, so the text ends with '\n'.
        assertEquals("1. 4G speed up to 10 Mbps\n2. Includes free Wi-Fi at partner hotspots.\n"
                + "3. Needs a 4G SIM and a 4G phone.\n", text(a, R.id.notes));
        // getCreatedFromResId tells which drawable backs the toggle: condition_hide while the
        // notes are open, condition_expand after the second click.
        assertEquals(R.drawable.condition_hide, shadowOf(condition.getBackground()).getCreatedFromResId());
        condition.performClick();
        assertEquals(R.drawable.condition_expand, shadowOf(condition.getBackground()).getCreatedFromResId());
    }

    // Job 4: call-time marks follow the package's options (minutes, or a time window).
    @Test
    public void callMarksFollowOptions() {
        DetailActivity minutes = detail("777_723");
        // 777_723 shows a minute count, while 777_731 shows a time window instead.
        assertEquals("60 free call minutes", text(minutes, R.id.free_call));
        assertEquals(View.VISIBLE, minutes.findViewById(R.id.free_call).getVisibility());
        assertEquals("Free calls to all networks 5 pm to 6 am", text(detail("777_731"), R.id.free_call));
        DetailActivity plain = detail("777_701");
        assertEquals(View.GONE, plain.findViewById(R.id.free_wifi).getVisibility());
        // Package 777_701 has neither Wi-Fi nor auto-renewal, so both views are GONE.
        assertEquals(View.GONE, plain.findViewById(R.id.warning_auto_top_up).getVisibility());
    }

    // Job 4: a social package shows its app's logo and no internet logo.
    @Test
    public void socialPackageShowsOnlyItsLogo() {
        DetailActivity a = detail("777_741");
        // A social package sets no drawable at all on promotion_logo.
        assertNull(((ImageView) a.findViewById(R.id.promotion_logo)).getDrawable());
        assertEquals(R.drawable.facebook_logo, shadowOf(((ImageView) a.findViewById(R.id.social_logo)).getDrawable()).getCreatedFromResId());
    }

    // Job 4: an unknown code returns to the splash.
    @Test
    public void unknownCodeReturnsToSplash() {
        // Only create() is run. The activity is already finishing after it, so later lifecycle
        // steps are not needed.
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class,
                new Intent(app, DetailActivity.class).setAction("777_999")).create().get();
        assertTrue(a.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 5: apply confirms with the VAT price, then calls the dial code with '#' encoded.
    @Test
    public void applyConfirmsAndDialsCode() {
        grantCall();
        DetailActivity a = detail("777_738");
        // grantCall runs first, so the confirmation leads straight to a call intent.
        AlertDialog confirm = clickAndConfirm(a.findViewById(R.id.apply_button), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Internet 30 days", shadowOf(confirm).getTitle().toString());
        assertEquals("Apply for Internet 30 days at 212.93 baht incl. VAT?", shadowOf(confirm).getMessage().toString());
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The six digits before %23 are matched by pattern rather than value. The first argument
        // puts the actual string into the failure message.
        assertTrue(call.getDataString(), call.getDataString().matches("tel:\\*777\\*738\\*\\d{6}%23"));
    }

    // Job 5: without CALL_PHONE the app asks for it; a refusal shows a toast and dials nothing.
    @Test
    public void applyWithoutPermissionAsksAndRefusalToasts() {
        // No grant here, so confirming apply requests the permission instead of dialling.
        DetailActivity a = detail("777_738");
        clickAndConfirm(a.findViewById(R.id.apply_button), AlertDialog.BUTTON_POSITIVE);
        assertEquals(PERMISSION_UI, shadowOf(a).getNextStartedActivity().getAction());
        // The request code is read back from the shadow, so the test does not depend on its value.
        int request = shadowOf(a).getLastRequestedPermission().requestCode;
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        a.onRequestPermissionsResult(request, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Cannot make calls without permission.", ShadowToast.getTextOfLatestToast());
        // After the denial no call intent was queued.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // Job 7: the menu checks ask for CALL_PHONE, dial once it is granted, and dial directly after.
    @Test
    public void menuChecksDialCarrierCodes() {
        DetailActivity a = detail("777_738");
        // RoboMenu is filled by onCreateOptionsMenu. Feature id 0 is the options panel, so
        // onMenuItemSelected routes the item as for a real menu tap.
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onMenuItemSelected(0, menu.findItem(R.id.action_check_balance));
        assertEquals(PERMISSION_UI, shadowOf(a).getNextStartedActivity().getAction());
        // Granting before delivering the result mirrors the user accepting, after which the
        // pending balance check dials *101#.
        grantCall();
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:*101%23", shadowOf(a).getNextStartedActivity().getDataString());

        // With the permission now held, the second check dials without another request.
        a.onMenuItemSelected(0, menu.findItem(R.id.action_check_current_package));
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:*102%23", call.getDataString());
    }

    // Job 8: a tap on the code opens the quick actions; "Share" sends the title and the code, "Save" makes a contact.
    @Test
    public void shareCodeFromQuickAction() {
        DetailActivity a = detail("777_738");
        a.findViewById(R.id.code).performClick();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        // Dismissing without a choice must start nothing.
        popup.dismiss();
        assertNull(shadowOf(a).getNextStartedActivity());

        a.findViewById(R.id.code).performClick();
        popup = ShadowListPopupWindow.getLatestListPopupWindow();
        // Two quick actions: Share at position 0 and Save at position 1.
        assertEquals(2, popup.getListView().getCount());
        // performItemClick is given a null view and only the position of the chosen action.
        popup.getListView().performItemClick(null, 0, 0);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Internet 30 days 199 baht", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Internet 30 days 199 baht: *777*738*100878#"));

        // WRITE_CONTACTS is granted before Save, and the contact insert intent is expected right
        // after the click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        a.findViewById(R.id.code).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().getListView().performItemClick(null, 1, 1);
        Intent save = shadowOf(a).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, save.getAction());
        assertEquals("Internet 30 days 199 baht", save.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("*777*738*100878#", save.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    // Job 9: the report link is hidden for the Google store; the report mails the code.
    @Test
    public void reportPackageMailsCode() {
        DetailActivity a = detail("777_738");
        // The link is hidden for the Google store build, so reportPackage() is called directly
        // instead of clicking it.
        assertEquals(View.GONE, a.findViewById(R.id.report_problem).getVisibility());
        a.reportPackage();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The mail is wrapped in a chooser around a SENDTO intent. The subject travels in the
        // mailto URI, and the body also holds the code.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@mail.example?subject=Report a problem: *777*738*100878#", mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("*777*738*100878#"));
    }
}
