package com.mitebex.apex.model.time;

import java.util.Date;

/**
 * The server's clock.
 */
public final class DateUtil {
    /**
     * The only instance; getInstance always returns it.
     */
    private static final DateUtil INSTANCE = new DateUtil();

    private DateUtil() {
    }

    public static DateUtil getInstance() {
        return INSTANCE;
    }

    /** Now; a {@link Date} counts milliseconds since the epoch in GMT, whatever the server's zone. */
    public Date getGMTDate() {
        return new Date();
    }
}
