package th.lanvifen.unliminet.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.lib.utils.version.VersionChecker;
import app.version.stub.VersionServer;

/** Job 16: the splash's update check fetches the newest version; the day page offers it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void splashFetchesNewerVersionAndDayPageOpensMarket() throws Exception {
        VersionServer server = new VersionServer("1.40.0", 443);
        server.start();
        VersionChecker checker = new VersionChecker(RuntimeEnvironment.getApplication(), "1.32.4");
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            for (int i = 0; i < 200 && checker.getLatestVersion() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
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
        assertNull(checker.getLatestVersion());
    }
}
