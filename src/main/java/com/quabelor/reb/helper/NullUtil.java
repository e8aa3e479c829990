package com.quabelor.reb.helper;

/** Null checks and null-safe string forms. */
public final class NullUtil {

  private NullUtil() {
  }

  /** Throws IllegalArgumentException naming the argument when the value is null. */
  public static void assertNotNull(Object value, String name) {
    if (value == null) {
      // A null name gives the message "null must not be null".
      throw new IllegalArgumentException(name + " must not be null");
    }
  }

  /** The text, or "" for null. */
  public static String nullCleanString(String value) {
    return value == null ? "" : value;
  }

  /** The value's toString(), or "" for null. */
  public static String nullSafeToString(Object value) {
    // Whatever toString() returns passes through unchanged.
    return value == null ? "" : value.toString();
  }
}
