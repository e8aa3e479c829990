package com.quabelor.qless.util;

import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

/**
 *
 * Utility functions.
 */
public class Utility
{
    public static String getFormattedString(String format, Object... objects)
    {
        StringBuilder sb = new StringBuilder();
        // Locale.US pins number and date formatting, so output does not vary with the host's
        // default locale.
        Formatter formatter = new Formatter(sb, Locale.US);
        try
        {
            formatter.format(format, objects);
            return sb.toString();
        } finally
        {
            // The formatter is closed in finally even when format() throws on a bad pattern or
            // argument count.
            if (formatter != null)
            {
                formatter.close();
            }
        }
    }

    /**
     * Transform a java Date to a epoch time string (ignoring miliseconds);
     * 
     * @param date Java Date type.
     * @return  a String of epoch time.
     */
    public static String getTimeString(Date date)
    {
        // Integer division drops the milliseconds, e.g. 1500 ms gives "1".
        return Long.toString(date.getTime() / 1000);
    }

    public static String getCurrentTimeString()
    {
        return Long.toString(new Date().getTime() / 1000);
    }

    public static long getCurrentTime()
    {
        return new Date().getTime() / 1000;
    }

    public static boolean isEmptyString(String string)
    {
        // The trim check treats whitespace-only text as empty, so "  " is rejected like null.
        return string == null
                || string.length() == 0
                || string.trim().length() == 0;
    }
}
