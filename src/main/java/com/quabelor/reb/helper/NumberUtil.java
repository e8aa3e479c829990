package com.quabelor.reb.helper;

/** Number checks on text. */
public final class NumberUtil {

  private NumberUtil() {
  }

  /** True when the text parses as a long. */
  public static boolean isLong(String value) {
    if (value == null) {
      return false;
    }
    try {
      // Trimmed first, so " 12 " counts, while "" and "1.0" do not.
      Long.parseLong(value.trim());
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }
}
