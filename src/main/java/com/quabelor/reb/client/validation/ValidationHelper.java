package com.quabelor.reb.client.validation;

import java.util.regex.Pattern;

/**
 * Checks on the text of a form field, shared by the validators on both sides of the web client.
 * A null value is empty and is no number of any kind.
 */
public final class ValidationHelper {

  private static final Pattern DIGITS = Pattern.compile("\\d+");
  /**
   * The sign is optional, and a digit must come before or after the point. "1.", ".5" and "-2"
   * pass; "." and "1e3" fail.
   */
  private static final Pattern DECIMAL = Pattern.compile("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");

  private ValidationHelper() {
  }

  /** True for null, "" and text of blanks only. */
  public static boolean isEmpty(String value) {
    return value == null || value.trim().isEmpty();
  }

  /** True when the value has more than maxChars characters; null never exceeds. */
  public static boolean isExceedMaxChars(String value, int maxChars) {
    return value != null && value.length() > maxChars;
  }

  /** Digits only, with a value above zero: "12" and "007" pass, "0", "-3", "1.5" and "" fail. */
  public static boolean isPositiveInteger(String value) {
    // Checking for a non-zero digit instead of parsing accepts numbers of any length, even beyond
    // int or long.
    return value != null && DIGITS.matcher(value).matches() && value.chars().anyMatch(c -> c != '0');
  }

  /** A whole number that fits an int, with an optional sign. */
  public static boolean isInteger(String value) {
    if (isEmpty(value)) {
      return false;
    }
    try {
      // Trimmed, so " 42 " passes. Values outside the int range fail.
      Integer.parseInt(value.trim());
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /** A number with an optional sign and an optional fraction, such as "1", "1.2" or ".5". */
  public static boolean isDecimal(String value) {
    return value != null && DECIMAL.matcher(value.trim()).matches();
  }
}
