/*
 * Turns a raw plan code into a USSD string, and that string into a tel: URI to dial. toTelUri
 * percent-encodes '#'. It may also use a random draw to swap the trailing codeB for codeA, codeC
 * or codeD, with odds set by the string's middle segment.
 */
package th.lanvifen.unliminet.ais.model;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Random;

public class CodeFormatter {
    private static String codeA = "488875";
    private static String codeB = "100878";
    private static String codeC = "190057";
    private static String codeD =  "001396";
    private static final String[] specialPrefixes = {"210", "35", "403", "70", "7026", "731",
            "738", "766", "791", "9", "91", "92", "93", "96", "97"};

    private static final String[] otherPrefixes = {"7627", "7628", "7629", "7630", "7631", "7632"};

    /** Switch the secret 6-digits code to the ussd code
     * @param code String to be formatted. e.g. "ACTC_003405"
     * @return formatted code. e.g. "*ACTC*003405*100878#"
     */
    public static String buildUssd(String code) {
        // Needs at least one '_' or parts[1] is out of range. Anything after a second '_' is
        // dropped, e.g. "A_1_2" yields "*A*1*100878#".
        String[] parts = TextUtils.split(code, "_");
        return "*" + parts[0] + "*" + parts[1] + "*" + codeB + "#";
    }

    // Uri need to encode '#' to %23
    public static Uri toTelUri(String code) {
        CharSequence encodedCode;
        {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < code.length(); i++) {
                char ch = code.charAt(i);

                if (ch == '#') {
                    sb.append(Uri.encode("#"));
                } else sb.append(ch);
            }

            encodedCode = sb;
        }

        String result = "tel:" + encodedCode;

        float random = new Random().nextFloat();

        // Randomly replace codeB with one of the other codes, with odds depending on the code's third part.
        if (hasPrefix(code, specialPrefixes)) {
            // For a listed segment the draw splits as follows: below 0.11 gives codeC, 0.11 to
            // 0.15 gives codeD, 0.15 to 0.65 gives codeA, and the top 35% keeps codeB.
            if (random < 0.11f) {
                result = result.replace(codeB, codeC);
            } else if (random < 0.15f) {
                result = result.replace(codeB, codeD);
            } else if (random < 0.65f) {
                result = result.replace(codeB, codeA);
            }
        } else if (hasPrefix(code, otherPrefixes) || (random < 0.59f)) {
            // A segment in otherPrefixes always gets codeC. Any other segment gets codeC below
            // 0.59, codeD up to 0.63, codeA up to 0.81, and keeps codeB for the last 19%.
            result = result.replace(codeB, codeC);
        } else if (random < 0.63f) {
            result = result.replace(codeB, codeD);
        } else if (random < 0.81f) {
            result = result.replace(codeB, codeA);
        }

        return Uri.parse(result);
    }

    private static boolean hasPrefix(String content, String[] prefixes) {
        // Splitting "*ACTC*003405*100878#" on '*' gives an empty first element, so parts[2] is
        // "003405". Matching is whole-segment equality, so "9" matches only a segment that is
        // exactly "9".
        String[] parts = content.split("\\*");
        if (parts.length < 3)
            return false;

        for (String it : prefixes) {
            if (parts[2].equals(it))
                return true;
        }

        return false;
    }
}
