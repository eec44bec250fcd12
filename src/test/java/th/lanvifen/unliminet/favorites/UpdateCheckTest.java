/*
 * Runs SplashActivity twice, first with no version server and then with a local VersionServer
 * serving 1.40.0, and reads the outcome through a VersionChecker made beforehand. MainActivity
 * then shows an update button that, once confirmed, opens the store page and hides itself. The
 * splash fetch runs in AsyncTasks, so each splash is followed by awaitSplashTasks before anything
 * is checked.
 */
package th.lanvifen.unliminet.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.core.lib.utils.version.VersionChecker;
import app.version.stub.VersionServer;

/** Job 16: the splash's update check fetches the newest version; the day page offers it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void splashFetchesNewerVersionAndDayPageOpensMarket() throws Exception {
        VersionChecker checker = new VersionChecker(RuntimeEnvironment.getApplication(), "1.32.4");
        // the server can't be reached: nothing is known and the next start checks again
        Robolectric.buildActivity(SplashActivity.class).setup();
        awaitSplashTasks();
        assertNull(checker.getLatestVersion());
        // A failed fetch leaves no version and does not count as a check, so shouldCheck(48) still
        // says yes.
        assertTrue(checker.shouldCheck(48));

        // Port 443 is the https default, so a URL without a port reaches this server.
        VersionServer server = new VersionServer("1.40.0", 443);
        server.start();
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            awaitSplashTasks();
        } finally {
            // Stopped in finally so that a failed wait doesn't leave the port bound for the next
            // test.
            server.stop();
        }
        assertEquals("1.40.0", checker.getLatestVersion());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button update = main.findViewById(R.id.update_button);
        assertEquals("Update to version 1.40.0", update.getText().toString());
        update.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=th.lanvifen.unliminet.favorites", market.getDataString());
        assertEquals(View.GONE, update.getVisibility());
        // Opening the store also clears the stored latest version.
        assertNull(checker.getLatestVersion());
    }

    /** The splash's tasks run on AsyncTask's serial executor: a task queued after them runs last. */
    private static void awaitSplashTasks() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The 30 s bound turns a hung fetch into a failure; the idle then runs results the tasks
        // posted to the main thread, such as onPostExecute.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
