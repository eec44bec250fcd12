/*
 * Checks how phone numbers are normalised or rejected, and the check digit of 13-digit ID numbers.
 */
package app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 17 (used by job 13): phone numbers and Thai IDs typed into the service prompts. */
public class InputRulesTest {

    // job 17: PhoneNumber normalises +66, dashes, spaces and parentheses; rejects the rest
    @Test
    public void phoneNumbers() {
        // "+66" becomes a leading 0, and spaces, dashes and parentheses are dropped, leaving ten
        // digits here.
        assertEquals("0812345678", new PhoneNumber("+66 81-234-5678").getNormalizedNumber());
        assertEquals("021234567", new PhoneNumber("(02) 123 4567").getNormalizedNumber());
        assertTrue(new PhoneNumber("0812345678").isValid());
        // Each case gives an invalid number with a null normalised form; a null input does not
        // throw.
        for (String bad : new String[]{"*12345678#", "0812345678#", "+1234567890", "08123456", null}) {
            PhoneNumber p = new PhoneNumber(bad);
            assertFalse(bad, p.isValid());
            assertNull(p.getNormalizedNumber());
        }
    }

    // job 17: IdCardValidator checksum, including the 10 -> 0 and 11 -> 1 check digits
    @Test
    public void thaiIds() {
        IdCardValidator v = IdCardValidator.INSTANCE;
        // Weights 13 down to 2 on the first twelve digits give 13+12+2 = 27; 27 mod 11 = 5 and
        // 11-5 = 6. The next two cases reach 10 and 11, which give check digits 0 and 1.
        assertTrue(v.isValid("1100000000016"));
        assertTrue(v.isValid("1100000000130"));
        assertTrue(v.isValid("1100000000041"));
        assertFalse(v.isValid("1100000000017"));
        assertFalse(v.isValid("110000000001"));
        assertFalse(v.isValid("11000000000166"));
    }
}
