/*
 * Checks the model rules that turn a plan row into display facts: flags and values parsed from an
 * underscore-separated option string, period and type resources, price texts, USSD and tel:
 * building, numbered condition notes, and data and speed labels with their fallbacks. Every plan
 * comes from one helper that fixes the code and the argument after period, so each case varies
 * only type, data, period, low speed, price, options and social.
 */
package th.lanvifen.unliminet.ais.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import th.lanvifen.unliminet.favorites.R;

/** Rules behind jobs 3, 4, 5, 10, 11: plan parsing, dial codes, conditions and labels. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * After ctx the arguments are the code, type, data, period, an empty string, low, price,
     * options and social, in that order.
     */
    private PlanDetail plan(String type, String data, String period, String low, double price, String options, String social) {
        return new PlanDetail(ctx, "777_701", type, data, period, "", low, price, options, social);
    }

    // jobs 4/11: options of a plan
    @Test
    public void optionsSetFlagsSpeedsAndCancelCode() {
        // Each underscore-separated token sets one fact. "callmin60" gives 60 call minutes, and
        // "cancel*777*738*0#" gives the cancel code that follows the prefix. "3g128kbps" and
        // "4g10Mbps" give speeds with a space before the unit.
        PlanDetail p = plan("internet", "1 GB", "1d", "", 19,
                "autorenewal_wifi_combo144_callmin60_cancel*777*738*0#_3g128kbps_4g10Mbps_5g128kbps_oldsim2019", null);
        assertTrue(p.isAutoRenewal() && p.isWifi() && p.isCombo144() && p.hasCalls() && p.is5g128kbps() && p.isOldSim2019());
        assertEquals(60, p.getCallMinutes());
        assertEquals("*777*738*0#", p.getCancelCode());
        assertEquals("128 kbps", p.getThreeGSpeed());
        assertEquals("10 Mbps", p.getFourGSpeed());
        assertFalse(p.isCallAis24());
        // The call-window tokens set their own flags but add no minutes, and "3g512" has no unit,
        // so the 3G speed is empty.
        p = plan("internet", "1 GB", "1d", "", 19, "callais5pm_callais5pmnight_callall5pmnight_callais6pmnight_callais24_callall24_3g512", null);
        assertTrue(p.isCallAis5pm() && p.isCallAis5pmNight() && p.isCallAll5pmNight() && p.isCallAis6pmNight() && p.isCallAis24() && p.isCallAll24());
        assertEquals(0, p.getCallMinutes());
        assertEquals("", p.getThreeGSpeed());
        // With null options every flag is false and the cancel code is null, and nothing throws.
        p = plan("internet", "1 GB", "1d", "", 19, null, null);
        assertFalse(p.hasCalls() || p.isWifi() || p.isAutoRenewal());
        assertNull(p.getCancelCode());
    }

    // jobs 3/4: periods, type and social resolution
    @Test
    public void periodsAndTypes() {
        String[] periods = {"1d", "2d", "3d", "5d", "7d", "15d", "30d", "90d", "180d", "360d", "365d"};
        int[] res = {R.string.type_1day, R.string.type_2days, R.string.type_3days, R.string.type_5days, R.string.type_7days,
                R.string.type_15days, R.string.type_30days, R.string.type_90days, R.string.type_180days,
                R.string.type_360days, R.string.type_365days};
        // Each listed period gives its resource and its day count; "4d" is not listed, so it gives
        // -1 days and resource 0.
        for (int i = 0; i < periods.length; i++) {
            PlanDetail p = plan("internet", "", periods[i], "", 1, null, null);
            assertEquals(res[i], p.getPeriodRes());
            assertEquals(Integer.parseInt(periods[i].replace("d", "")), p.getPeriodDays());
        }
        PlanDetail unknown = plan("internet", "", "4d", "", 1, null, null);
        assertEquals(-1, unknown.getPeriodDays());
        assertEquals(0, unknown.getPeriodRes());

        // "other" and null both fall back to the combined social resource.
        String[] socials = {"facebook", "line", "whatsapp", "other", null};
        int[] socialRes = {R.string.facebook, R.string.line, R.string.whatsapp, R.string.facebook_line_whatsapp,
                R.string.facebook_line_whatsapp};
        for (int i = 0; i < socials.length; i++) {
            PlanDetail p = plan("social", "", "1d", "", 9, null, socials[i]);
            assertEquals(R.string.social, p.getTypeRes());
            assertEquals(socialRes[i], p.getSocialRes());
        }
        // Booster plans give no social resource (0), while internet plans give the general social
        // one.
        assertEquals(R.string.internet_booster, plan("booster", "", "1d", "", 9, null, null).getTypeRes());
        assertEquals(0, plan("booster", "", "1d", "", 9, null, null).getSocialRes());
        PlanDetail internet = plan("internet", "", "1d", "", 9, null, null);
        assertEquals(R.string.internet, internet.getTypeRes());
        assertEquals(R.string.social, internet.getSocialRes());
        // Empty data reads as "Unlimited".
        assertEquals("Unlimited", internet.getDataFullAmountText());
    }

    // job 4: price text and price with VAT
    @Test
    public void priceTexts() {
        // Whole prices show no decimals and 29.5 shows two; the VAT text always shows two, as in
        // 100 × 1.07 = 107.00.
        assertEquals("30 baht", plan("internet", "", "30d", "", 30, null, null).getPriceText());
        assertEquals("29.50 baht", plan("internet", "", "30d", "", 29.5, null, null).getPriceText());
        assertEquals("107.00 baht incl. VAT", plan("internet", "", "30d", "", 100, null, null).getPriceWithVat());
    }

    // job 5: USSD code and the tel: URI with its replaced last group
    @Test
    public void ussdAndTelUri() {
        // The underscore becomes a '*' separator, with a leading '*', a fixed last group and a
        // closing '#'.
        assertEquals("*ACTC*003405*100878#", CodeFormatter.buildUssd("ACTC_003405"));
        List<String> any = Arrays.asList("100878", "190057", "001396", "488875");
        Set<String> special = new HashSet<>(), normal = new HashSet<>(), shortCode = new HashSet<>();
        // Repeated 200 times because the replaced last group may differ between calls, and the
        // sets collect every value seen. The *777*7627 code always maps to one value, a string
        // with no '*' groups keeps its digits, and '#' is always encoded as %23.
        for (int i = 0; i < 200; i++) {
            assertEquals("tel:*777*7627*190057%23", CodeFormatter.toTelUri("*777*7627*100878#").toString());
            assertEquals("tel:12345%23", CodeFormatter.toTelUri("12345#").toString());
            special.add(CodeFormatter.toTelUri("*777*738*100878#").toString().replace("tel:*777*738*", ""));
            normal.add(CodeFormatter.toTelUri("*777*701*100878#").toString().replace("tel:*777*701*", ""));
            shortCode.add(CodeFormatter.toTelUri("*100878#").toString().replace("tel:*", ""));
        }
        for (Set<String> s : Arrays.asList(special, normal, shortCode)) {
            for (String v : s) {
                // Every value seen must be one of the four listed groups.
                assertTrue(v, v.endsWith("%23") && any.contains(v.replace("%23", "")));
            }
        }
    }

    // job 4/11: condition notes
    @Test
    public void conditionNotes() {
        // Notes are numbered from 1, one per line, each ending in '\n'; a social plan gets the VAT
        // note and the app-coverage note.
        ConditionInfo social = new ConditionInfo(ctx, plan("social", "", "1d", "", 9, null, "line"));
        assertEquals("1. Prices exclude VAT.\n2. Covers the listed apps only; other use is charged normally.\n", social.formatNotes());
        // Speed caps come first, 4G before 3G, followed by the 4G SIM note; no VAT note appears in
        // this case.
        ConditionInfo capped = new ConditionInfo(ctx, plan("internet", "", "30d", "", 9, "4g10Mbps_3g512kbps", null));
        assertEquals("1. 4G speed up to 10 Mbps\n2. 3G speed up to 512 kbps\n3. Needs a 4G SIM and a 4G phone.\n", capped.formatNotes());
        // A 3G cap on its own gives five notes, with VAT first and the cap fourth.
        ConditionInfo threeG = new ConditionInfo(ctx, plan("internet", "", "30d", "", 9, "3g512kbps", null));
        assertEquals(5, threeG.getNoteCount());
        assertTrue(threeG.formatNotes().contains("1. Prices exclude VAT.\n") && threeG.formatNotes().contains("4. 3G speed up to 512 kbps\n"));
        // A one-day plan with data ends with the daily-quota note, then one note per option: old
        // SIM, Wi-Fi, 5G speed.
        String day = new ConditionInfo(ctx, plan("internet", "1 GB", "1d", "", 9, "oldsim2019_wifi_5g128kbps", null)).formatNotes();
        assertTrue(day, day.endsWith("3. Speeds depend on the network and the area.\n"
                + "4. After the daily quota, the speed drops until midnight.\n5. For SIMs activated before 1 Feb 2019\n"
                + "6. Includes free Wi-Fi at partner hotspots.\n7. On 5G, the speed after the quota is 128 kbps.\n"));
        assertEquals(4, new ConditionInfo(ctx, plan("internet", "1 GB", "7d", "", 9, null, null)).getNoteCount());
        // A booster gets the VAT and speed notes plus two booster notes: it needs an active main
        // plan, and its data is used first.
        assertEquals("1. Prices exclude VAT.\n2. Speeds depend on the network and the area.\n"
                + "3. Needs an active main plan.\n4. Booster data is used before the main plan's data.\n",
                new ConditionInfo(ctx, plan("booster", "1 GB", "1d", "", 9, null, null)).formatNotes());
    }

    // jobs 4/11: data and speed labels with their fallbacks
    @Test
    public void productLabelFallbacks() {
        // With no data and no low speed, the summary falls back to Unlimited and Max speed, the
        // low speed to "-", and the excess text to none.
        ProductLabels empty = new ProductLabels(ctx, plan("internet", "", "1d", "", 9, null, null), false);
        assertEquals("Data Unlimited Speed Max speed", empty.getDataSummary());
        assertEquals("-", empty.getLowSpeed());
        assertEquals("After quota: none", empty.getExcessText());
        // With the boolean argument true, the low speed and excess text refer to the main plan
        // instead.
        ProductLabels main = new ProductLabels(ctx, plan("internet", "1 GB", "1d", "", 9, null, null), true);
        assertEquals("Same as main plan", main.getLowSpeed());
        assertEquals("After quota: Speed Same as main plan", main.getExcessText());
        // A given low speed appears in the excess text.
        ProductLabels low = new ProductLabels(ctx, plan("internet", "1 GB", "1d", "128 kbps", 9, null, null), false);
        assertEquals("1 GB", low.getDataAmount());
        assertEquals("After quota: Speed 128 kbps", low.getExcessText());
    }
}
