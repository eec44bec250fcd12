/*
 * Robolectric tests of the service prompts in MainActivity's free and charge lists: each test taps
 * a row and steps through the dialogs it opens (a typed number, a Thai ID, a picked contact or a
 * list choice) until a confirmation whose OK dials a tel: URI. Contact picks are answered by the
 * Contacts provider below, whose single row echoes the number put in the picked URI, so a test
 * chooses the number by choosing the URI. Tapping, dialog lookup and the dial check come from
 * CallServiceTest's helpers, and CALL_PHONE is granted before every test.
 */
package th.lanvifen.unliminet.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static th.lanvifen.unliminet.favorites.CallServiceTest.assertDialled;
import static th.lanvifen.unliminet.favorites.CallServiceTest.dialog;
import static th.lanvifen.unliminet.favorites.CallServiceTest.grant;
import static th.lanvifen.unliminet.favorites.CallServiceTest.idle;
import static th.lanvifen.unliminet.favorites.CallServiceTest.message;
import static th.lanvifen.unliminet.favorites.CallServiceTest.ok;
import static th.lanvifen.unliminet.favorites.CallServiceTest.start;
import static th.lanvifen.unliminet.favorites.CallServiceTest.tap;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ServicePromptTest {

    /** A contact whose Phone.NUMBER is the last segment of the picked URI. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Every query, whatever its projection or selection, returns this one row, so the
            // activity gets exactly the number placed in the URI.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.NUMBER});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // The authority has to match the contacts.test URIs built in pickContact, or the returned
        // data would not resolve to this provider.
        Robolectric.setupContentProvider(Contacts.class, "contacts.test");
        grant(Manifest.permission.CALL_PHONE);
    }

    private static void pickContact(MainActivity main, String number) {
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(Phone.CONTENT_URI, pick.intent.getData());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://contacts.test/" + number)));
        idle();
    }

    // Job 13: the destination prompt submits at 10 digits and confirms code+number+"#".
    @Test
    public void destinationNumberPromptDialsCodeWithNumber() {
        MainActivity main = start(null);
        tap(main, R.id.listFree, 2);
        AlertDialog prompt = dialog();
        EditText number = prompt.findViewById(R.id.phone_number);
        number.setText("081234567");
        idle();
        // Nine digits do not submit: the same prompt is still the latest dialog.
        assertSame(prompt, dialog());
        number.append("8");
        idle();
        assertFalse(prompt.isShowing());
        assertEquals("Dial *103*0812345678#?", message(dialog()));
        ok(dialog());
        // The # that ends the code appears as %23, its escaped form in a tel: URI.
        assertDialled(main, "tel:*103*0812345678%23");
    }

    // Job 13: call back asks for READ_CONTACTS (refused → toast), then picks a contact and dials.
    @Test
    public void callBackPicksContactAfterPermission() {
        MainActivity main = start(null);
        tap(main, R.id.listFree, 3);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_CONTACTS, asked[0]);
        // Calls the result handler directly with request code 23, answering the first request with
        // a refusal.
        main.onRequestPermissionsResult(23, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.cannot_get_contact), ShadowToast.getTextOfLatestToast());

        grant(Manifest.permission.READ_CONTACTS);
        shadowOf(main).getNextStartedActivity(); // the permission request
        main.onRequestPermissionsResult(23, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // A number with a + country prefix is refused with the invalid_number toast, while
        // 081-234-5678 below is accepted and dialled as 0812345678, with its dashes dropped.
        pickContact(main, "+1-555-0100");
        assertEquals(main.getString(R.string.invalid_number), ShadowToast.getTextOfLatestToast());

        tap(main, R.id.listFree, 3);
        // idle() only runs tasks already due; moving the clock 450 ms lets delayed work from the
        // tap run before the pick request is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        pickContact(main, "081-234-5678");
        AlertDialog confirm = dialog();
        assertEquals("Ask a friend to call you (pick a contact)", shadowOf(confirm).getTitle().toString());
        assertEquals("Dial *104*0812345678#?", message(confirm));
        ok(confirm);
        assertDialled(main, "tel:*104*0812345678%23");
    }

    // Job 13: balance and validity transfers: contact, then amount, then confirmation.
    @Test
    public void transfersPickContactThenAmount() {
        // READ_CONTACTS is granted before start, so the taps below go straight to the contact
        // picker without a permission request.
        grant(Manifest.permission.READ_CONTACTS);
        MainActivity main = start(null);
        tap(main, R.id.listCharge, 1);
        pickContact(main, "0812345678");
        AlertDialog amounts = dialog();
        assertEquals(4, amounts.getListView().getCount());
        shadowOf(amounts).clickOnItem(2);
        idle();
        assertEquals("Transfer 50 baht of balance to 0812345678?", message(dialog()));
        ok(dialog());
        // Transfers dial the service code, the number and the amount, as *202*0812345678*50#; the
        // validity transfer below uses 201 with the days.
        assertDialled(main, "tel:*202*0812345678*50%23");

        tap(main, R.id.listCharge, 0);
        pickContact(main, "0812345678");
        AlertDialog days = dialog();
        assertEquals(3, days.getListView().getCount());
        shadowOf(days).clickOnItem(1);
        idle();
        assertEquals("Transfer 10 days of validity to 0812345678?", message(dialog()));
        ok(dialog());
        assertDialled(main, "tel:*201*0812345678*10%23");
    }

    // Job 13: Thai ID prompt: 13 digits enable submit, a wrong checksum is refused, a valid one confirms.
    @Test
    public void thaiIdPromptChecksTheId() {
        MainActivity main = start(null);
        tap(main, R.id.listFree, 4);
        AlertDialog prompt = dialog();
        EditText id = prompt.findViewById(R.id.te_thai_id);
        Button submit = prompt.findViewById(R.id.bt_submit);
        id.setText("110170020345");
        assertFalse(submit.isEnabled());
        // The expected results follow the standard Thai ID checksum: weights 13 down to 2 on the
        // first twelve digits give 144, 144 mod 11 is 1, and (11 - 1) mod 10 is 0, so the ID
        // ending in 0 passes and the one ending in 1 is refused.
        id.setText("1101700203451");
        assertTrue(submit.isEnabled());
        submit.performClick();
        idle();
        assertEquals(main.getString(R.string.thai_id_is_wrong), message(dialog()));
        // The refusal opens a message over the prompt without closing it, so the ID can be
        // corrected and submitted again.
        assertTrue(prompt.isShowing());

        id.setText("1101700203450");
        submit.performClick();
        idle();
        assertFalse(prompt.isShowing());
        assertEquals("★ One registration per Thai ID.\n★ Minutes last 30 days.\n\nDial *105*1101700203450#?",
                message(dialog()));
        ok(dialog());
        assertDialled(main, "tel:*105*1101700203450%23");
    }

    // Job 13: points validity: days list, then confirmation with days and points.
    @Test
    public void pointsValidityListConfirms() {
        MainActivity main = start(null);
        tap(main, R.id.listFree, 5);
        shadowOf(dialog()).clickOnItem(1);
        idle();
        assertEquals("Extend your number's validity by 15 days for 40 points?", message(dialog()));
        ok(dialog());
        // The code carries 2 for the second list item, not the 15 days or the 40 points shown in
        // the message.
        assertDialled(main, "tel:*106*2%23");
    }

    // Job 13: wifi and points services show their ★ notes before the code; charge ones are not cancelable.
    @Test
    public void notesPrecedeWifiAndPointsServices() {
        MainActivity main = start(null);
        tap(main, R.id.listCharge, 2);
        // Each note line starts with ★, the notes end with a blank line, and the question with the
        // code follows.
        assertEquals("★ Wi-Fi at partner hotspots for 30 days.\n★ Renews monthly until cancelled.\n\nDial *203#?",
                message(dialog()));
        assertFalse(shadowOf(dialog()).isCancelable());
        tap(main, R.id.listCharge, 3);
        assertTrue(message(dialog()).startsWith("★ Faster Wi-Fi at partner hotspots for 30 days.\n"));
        tap(main, R.id.listFree, 6);
        assertTrue(message(dialog()).startsWith("★ Uses 30 points.\n★ Free same-network calls for 24 hours.\n"));
        tap(main, R.id.listFree, 7);
        assertTrue(message(dialog()).startsWith("★ Uses 10 points.\n★ Show the SMS code at a partner cafe.\n"));
    }
}
