/*
 * Checks a 13-character id: the first twelve digits are weighted 13 down to 2, and the thirteenth
 * must equal (11 − sum mod 11) mod 10.
 */
package app.utils;

public final class IdCardValidator {
    public static final IdCardValidator INSTANCE = new IdCardValidator();

    public final boolean isValid(String idCard) {
        if (idCard.length() != 13) {
            return false;
        } else {
            int sum = 0;

            int i;
            for(i = 0; i < 12; ++i) {
                int c = Character.getNumericValue(idCard.charAt(i));
                sum += c * (13 - i);
            }

            // the last digit is the check digit
            i = 11 - sum % 11;
            // Example: a sum of 100 gives 100 mod 11 = 1, then 11 − 1 = 10, then 10 mod 10 = 0, so
            // the last digit must be 0.
            return i % 10 == Character.getNumericValue(idCard.charAt(12));
        }
    }

    private IdCardValidator() {
    }
}
