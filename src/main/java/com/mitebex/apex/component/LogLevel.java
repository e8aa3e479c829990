package com.mitebex.apex.component;

import org.apache.log4j.Level;

public enum LogLevel {

    OFF,
    DETAILED, //log4j ALL
    TRACE,
    DEBUG,
    INFO,
    NORMAL, //log4j WARN
    ERROR,
    FATAL,;

    /**
     * Only these three levels are offered to users, in this order. The array is shared and
     * returned directly, so callers must not modify it.
     */
    private static final LogLevel[] VISIBLE_USER_VALUES = {INFO, DEBUG, TRACE};

    /** Variation of log4j WARN to accommodate ALL setting */
    private static final String WARN = "(Warn)";

    /** Variation of log4j ALL to accommodate ALL setting */
    private static final String ALL = "(All)";

    /** @return values appropriate for LOG Level Constant User Interface. */
    public static LogLevel[] getUserValues() {

        return VISIBLE_USER_VALUES;
    }

    /** @return equivalent log4j {@link Level}. */
    public Level log4jLevel() {

        // DETAILED maps to log4j ALL and NORMAL to log4j WARN. OFF and any unlisted constant fall
        // through to Level.OFF.
        Level lev;

        switch (this) {
            case DEBUG:
                lev = Level.DEBUG;
                break;
            case TRACE:
                lev = Level.TRACE;
                break;
            case INFO:
                lev = Level.INFO;
                break;
            case ERROR:
                lev = Level.ERROR;
                break;
            case FATAL:
                lev = Level.FATAL;
                break;
            case NORMAL:
                lev = Level.WARN;
                break;
            case DETAILED:
                lev = Level.ALL;
                break;
            default:
                lev = Level.OFF;
        }

        return lev;
    }

    @Override
    public String toString() {

        return getName();
    }

    /** @return name of log level all uppercase. */
    public String getName() {

        return name();
    }

    /**
     * @return in an upper case tightly coupled to a particular Enum instance, the formatted string for presentation in
     * User Interface. CamelCase, having replaced '_' with space. Additional variants for where a named
     * constant is represented by more than one enum value, where more detail would be helpful.
     */
    public String getFormattedName() {

        StringBuffer buff = new StringBuffer(getName());
        boolean capitalize = false;
        String result = "";

        // Starts at index 1 so the first letter keeps its uppercase. Each '_' becomes a space and
        // capitalizes the next letter; every other letter is lowercased, e.g. "NORMAL" becomes
        // "Normal".
        for (int ii = 1; ii < buff.length(); ii++) {

            char chr = buff.charAt(ii);

            if (chr == '_') {

                buff.setCharAt(ii, ' ');
                capitalize = true;
            } else if (capitalize) {

                buff.setCharAt(ii, Character.toUpperCase(chr));
                capitalize = false;
            } else {

                buff.setCharAt(ii, Character.toLowerCase(chr));
            }
        }

        result = buff.toString();

        // NORMAL and DETAILED gain a suffix naming their log4j level, giving "Normal (Warn)" and
        // "Detailed (All)".
        if (getName().equals(NORMAL.toString())) {
            result += " " + WARN;
        } else if (getName().equals(DETAILED.toString())) {
            result += " " + ALL;
        }
        return result;

    }
}
