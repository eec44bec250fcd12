/*
 * Robolectric tests of the launch path: SplashActivity waits, passes the saved tab or an action on
 * to MainActivity and finishes, and MainActivity builds its tabs and pager from that extra and the
 * preferences. The tests seed and read the preferences the activities use, and advance time only
 * by idling the main looper, so delayed hand-offs run only when a test moves the clock.
 */
package th.lanvifen.unliminet.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndMainTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Named after the package with MODE_PRIVATE; the tests put lastTab and postpaid here and read
     * lastTab and initiation back, so the asserts hold only while the activities use this file.
     * Robolectric gives each test a fresh application, so it starts empty.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

    /**
     * Brackets the splash delay by 50 ms on each side: with waitMs 1200 nothing has started at
     * 1150 ms, and by 1250 ms the splash is finishing and the next intent is returned.
     * getNextStartedActivity removes the intent it returns, so an early start fails the assertNull
     * and is not seen again.
     */
    private Intent splashHandoff(Intent start, long waitMs) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waitMs - 50));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * A null lastTab leaves the extra out, which the tests treat as a first open; the idle runs
     * work posted during setup before the caller reads views.
     */
    private MainActivity main(Integer lastTab) {
        Intent intent = new Intent(app, MainActivity.class);
        if (lastTab != null) intent.putExtra("lastTab", lastTab);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    // Job 1: the splash hands the saved tab to MainActivity after 1.2 s and sets initiation.
    @Test
    public void splashOpensMainWithSavedTab() {
        prefs.edit().putInt("lastTab", 3).apply();
        Intent next = splashHandoff(new Intent(app, SplashActivity.class), 1200);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("lastTab", -7));
        assertNull(next.getAction());
        assertTrue(prefs.getBoolean("initiation", false));
    }

    // Job 1: an action extra halves the wait, is forwarded and replaces the tab with 100.
    @Test
    public void splashForwardsActionSooner() {
        Intent next = splashHandoff(new Intent(app, SplashActivity.class).putExtra("action", "check_balance"), 600);
        assertEquals("check_balance", next.getAction());
        assertEquals(100, next.getIntExtra("lastTab", -7));
        // an empty action keeps the full wait but is still forwarded
        next = splashHandoff(new Intent(app, SplashActivity.class).putExtra("action", ""), 1200);
        assertEquals("", next.getAction());
        assertEquals(100, next.getIntExtra("lastTab", -7));
    }

    // Job 2: six tabs; a too-large lastTab is clamped; tap and swipe move tab and pager and are saved.
    @Test
    public void tabsAndPagerSwitchTogetherAndAreSaved() {
        // Six tabs span indexes 0 to 5, so lastTab 9 lands on 5, the last one.
        MainActivity main = main(9);
        TabHost tabs = tabs(main);
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(6, tabs.getTabWidget().getTabCount());
        assertEquals(5, tabs.getCurrentTab());
        assertEquals(5, pager.getCurrentItem());

        // The tap must move the pager and the swipe below must move the tab, and each path writes
        // lastTab on its own.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, prefs.getInt("lastTab", -1));

        pager.setCurrentItem(3);
        assertEquals(3, tabs.getCurrentTab());
        assertEquals(3, prefs.getInt("lastTab", -1));
    }

    // Job 2: postpaid drops the 30-day tab, so a saved service tab 5 becomes 4; no extra resets to 0.
    @Test
    public void postpaidHasFiveTabsAndFirstOpenResetsTab() {
        prefs.edit().putBoolean("postpaid", true).apply();
        TabHost tabs = tabs(main(5));
        assertEquals(5, tabs.getTabWidget().getTabCount());
        assertEquals(4, tabs.getCurrentTab());

        // Without an extra the saved 4 is ignored: MainActivity opens on 0 and overwrites the
        // saved value with 0.
        prefs.edit().putInt("lastTab", 4).apply();
        assertEquals(0, tabs(main(null)).getCurrentTab());
        assertEquals(0, prefs.getInt("lastTab", -1));
    }

    // Job 3: the 1-day page lists its internet and social rows; a tap opens the detail of that code.
    @Test
    public void dayPageListsPackagesAndOpensDetail() {
        MainActivity main = main(0);
        View day1 = page(main, 0);
        ListView internet = day1.findViewById(R.id.listInternet);
        ListView social = day1.findViewById(R.id.listSocial);
        assertEquals(3, internet.getAdapter().getCount());
        assertEquals("*777*703*100878#", rowCode(internet, 2));
        assertEquals(2, social.getAdapter().getCount());
        assertEquals("*777*742*100878#", rowCode(social, 1));
        assertEquals(View.VISIBLE, day1.findViewById(R.id.titleSocial).getVisibility());

        // The detail action matches the row's code: *777*703*100878# opens DetailActivity with
        // 777_703, its first two star-separated numbers joined by an underscore.
        internet.performItemClick(internet.getAdapter().getView(2, null, internet), 2, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("777_703", detail.getAction());

        // the 2-day page has no social package: its title keeps its place but is hidden
        View day2 = page(main, 1);
        assertEquals(View.INVISIBLE, day2.findViewById(R.id.titleSocial).getVisibility());
        assertNull(((ListView) day2.findViewById(R.id.listSocial)).getAdapter());
        ListView internet2 = day2.findViewById(R.id.listInternet);
        View row = internet2.getAdapter().getView(1, null, internet2);   // 777_712, a 5G package
        // Binds row 0 into the 5G row's view, as ListView recycling would; the assert needs the
        // adapter to set the icon on every bind rather than keep row 1's.
        internet2.getAdapter().getView(0, row, internet2);
        assertEquals(R.drawable.ic_internet,
                shadowOf(((ImageView) row.findViewById(R.id.imageViewSocial)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Takes the first child of the content frame, so the cast fails unless MainActivity's layout
     * root is the TabHost.
     */
    private static TabHost tabs(MainActivity main) {
        return (TabHost) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives its pages, and
     * only pages the pager has created are found; page 1 exists while page 0 is shown because
     * ViewPager keeps one page on each side by default. A missing page makes f null and the call
     * throws.
     */
    private static View page(MainActivity main, int position) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return f.getView();
    }

    private static String rowCode(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text2)).getText().toString();
    }
}
