/*
 * Walks the app's screens one after another under Robolectric and prints what each shows,
 * asserting nothing. launch() finds the launcher activity and loops over screens. Each pass builds
 * the activity from the current intent and lets background work and the main looper run. It then
 * prints the screen through print() and takes the next started intent from the application shadow.
 * print() writes the header, the visible text gathered by the recursive collectText()/isOnScreen()
 * pair and the visible menu titles. In native graphics mode it also writes a PNG of the decor
 * view.
 */
package th.lanvifen.unliminet.favorites;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * Starts the app for a person, under Robolectric: launches the LAUNCHER activity of the
 * manifest, lets the main looper run for a while, follows each activity it starts and
 * prints the text of every screen. Not part of the normal test run (its name does not match
 * Surefire's default includes); run it with
 *   mvn -q test -Dtest=AppLauncher
 * add -Dapp.action=X to start the splash with that "action" extra, and
 * -Drobolectric.graphicsMode=NATIVE to also write each screen to target/app-screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    /**
     * Time the main looper is advanced after a screen is printed. It is read from the
     * app.waitSeconds system property and defaults to 3 seconds, so -Dapp.waitSeconds=10 lets a
     * longer splash timer fire.
     */
    private static final Duration WAIT = Duration.ofSeconds(
            Long.getLong("app.waitSeconds", 3));
    /**
     * Upper bound on the screen loop, so screens that keep starting one another cannot run it
     * forever.
     */
    private static final int MAX_SCREENS = 10;

    @Test
    public void launch() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // setPackage restricts the query to activities of this app's own package.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        if (launchers.isEmpty()) throw new IllegalStateException("no LAUNCHER activity in the manifest");
        // When several LAUNCHER entries exist, only the first one returned is used. The explicit
        // class name is what Class.forName loads in the loop.
        intent.setClassName(pkg, launchers.get(0).activityInfo.name);
        if (System.getProperty("app.action") != null) intent.putExtra("action", System.getProperty("app.action"));

        // One pass per screen. The loop ends when no new intent was started (intent becomes null)
        // or after MAX_SCREENS passes.
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() runs create, start, postCreate, resume and visible, so the views are laid
            // out before anything is printed.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = controller.get();
            Thread.sleep(1000);   // background tasks (database, update check) run in real time
            // Runs what the background tasks posted back to the main thread, so the printed text
            // includes their results.
            shadowOf(Looper.getMainLooper()).idle();
            print(screen, activity);

            shadowOf(Looper.getMainLooper()).idleFor(WAIT);   // timers such as a splash delay
            // Pops the oldest intent the application saw passed to startActivity. A null result
            // ends the loop.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                System.out.println("(no further activity started within " + WAIT.getSeconds() + " s"
                        + (activity.isFinishing() ? "; this one finished" : "") + ")");
            }
        }
    }

    /**
     * Prints one screen: a header with the screen number, simple class name and title, then the
     * visible text, the visible menu titles and, optionally, the path of a PNG.
     */
    private static void print(int screen, Activity activity) throws Exception {
        System.out.println();
        System.out.println("=== screen " + screen + ": " + activity.getClass().getSimpleName()
                + "  [title: " + activity.getTitle() + "]");
        collectText(activity.getWindow().getDecorView(), "  ");
        // The shadow holds a menu only once the framework has created the options menu. Otherwise
        // a RoboMenu is filled by calling onCreateOptionsMenu directly.
        Menu menu = shadowOf(activity).getOptionsMenu();
        if (menu == null) {
            menu = new RoboMenu(activity);
            activity.onCreateOptionsMenu(menu);
        }
        if (menu != null && menu.size() > 0) {
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < menu.size(); i++) {
                // Hidden items are skipped. For items A, hidden B and C the line reads "A | C":
                // i=0 adds "A", i=1 is skipped, i=2 adds " | C".
                if (menu.getItem(i).isVisible()) items.append(i == 0 ? "" : " | ").append(menu.getItem(i).getTitle());
            }
            System.out.println("  menu: " + items);
        }
        // The picture is made only when the robolectric.graphicsMode property is NATIVE, in any
        // letter case.
        if ("NATIVE".equalsIgnoreCase(System.getProperty("robolectric.graphicsMode"))) {
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size. ARGB_8888 keeps full colour and
            // alpha for the PNG.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, e.g.
            // target/app-screens/2-MainActivity.png. The screen number keeps names apart when one
            // activity class appears twice.
            File out = new File("target/app-screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
            out.getParentFile().mkdirs();
            try (FileOutputStream os = new FileOutputStream(out)) {
                // The quality argument has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("  picture: " + out.getAbsolutePath());
        }
    }

    /**
     * Depth-first walk that prints the trimmed text of each shown TextView. Inner line breaks are
     * re-indented so multi-line text keeps the indent. indent is passed on unchanged, so the
     * output is flat rather than nested.
     */
    private static void collectText(View view, String indent) {
        // isShown is false when this view or any ancestor is not VISIBLE, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Text that is empty or only whitespace is not printed.
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(indent + text.toString().trim().replace("\n", "\n" + indent));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Children with zero width or height, or lying wholly outside the root view, are
                // not visited.
                if (child.getWidth() > 0 && child.getHeight() > 0 && isOnScreen(child)) collectText(child, indent);
            }
        }
    }

    /**
     * True when the view's screen rectangle overlaps the root's size, taking the root to start at
     * 0,0. With a root 480 wide, a view at x=500 fails the first test. A view at x=-200 with width
     * 150 ends at -50 and fails the third.
     */
    private static boolean isOnScreen(View v) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        View root = v.getRootView();
        return xy[0] < root.getWidth() && xy[1] < root.getHeight()
                && xy[0] + v.getWidth() > 0 && xy[1] + v.getHeight() > 0;
    }
}
