/*
 * Checks and normalizes a phone number once, in the constructor, and records the validity, an
 * error text and the cleaned number. getNormalizedNumber is null whenever the number is invalid.
 */
package app.utils;

public class PhoneNumber {
  private final String errorMessage;
  private boolean valid = true;
  private String normalizedNumber;

  public PhoneNumber(String number) {
    String errorMessage;
    if (number == null) {
      valid = false;
      errorMessage = "null";
    } else if (number.length() < 9) {
      valid = false;
      errorMessage = "< 9";
    } else {
      if (number.contains("+66")) {
        // "+66812345678" becomes "0812345678". This runs before the "+" check, so only other plus
        // signs fail.
        number = number.replace("+66", "0");
      }
      if (number.contains("-")) {
        number = number.replace("-", "");
      }
      if (number.contains("*") || number.contains("#") || number.contains("+")) {
        valid = false;
        errorMessage = "special character";
      } else {
        // Spaces and parentheses are removed silently, e.g. "(02) 123 4567" becomes "021234567".
        normalizedNumber = number.replace(" ", "").replace("(", "").replace(")", "");
        errorMessage = null;
      }
    }
    this.errorMessage = errorMessage;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public String getNormalizedNumber() {
    return normalizedNumber;
  }

  public boolean isValid() {
    return valid;
  }
}
