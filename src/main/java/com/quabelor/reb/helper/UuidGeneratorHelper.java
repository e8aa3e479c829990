package com.quabelor.reb.helper;

import java.util.UUID;

/** Makes random UUIDs in their text form and gives the pattern that finds one in a path. */
public final class UuidGeneratorHelper {

  /**
   * Accepts upper- and lower-case hex and has no anchors, so it finds a UUID inside a longer path.
   */
  private static final String UUID_PATTERN =
      "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}";

  private UuidGeneratorHelper() {
  }

  public static String uuid() {
    return UUID.randomUUID().toString();
  }

  /** A regular expression that matches one UUID in its text form. */
  public static String getUuidPattern() {
    return UUID_PATTERN;
  }
}
