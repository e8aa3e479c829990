package com.quabelor.reb.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Formatting of notification event values for the people who receive them. */
public final class NotificationEventUtil {

  private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm z";

  private NotificationEventUtil() {
  }

  /** A UTC time in milliseconds as date, time and zone in the given time zone. */
  public static String formatDateInTimezone(long utcMillis, TimeZone timeZone) {
    // A new formatter is made per call because SimpleDateFormat is not thread-safe. The English
    // locale fixes the zone names, e.g. 0 in UTC gives "1970-01-01 00:00 UTC".
    SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH);
    format.setTimeZone(timeZone);
    return format.format(new Date(utcMillis));
  }
}
