/*
 * Checks that XGson writes a date as ISO-8601 UTC text with milliseconds, reads that text back,
 * and accepts an offset such as +02:00 (14:26 at +02:00 is 12:26 UTC), while other formats throw
 * ParseException.
 */
package com.quabelor.messaging.gson;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;
import java.util.Date;

import org.junit.jupiter.api.Test;

class XGsonTest {

    @Test
    void datesTravelAsUtcText() throws ParseException {
        Date date = new Date(1600000000123L);
        assertEquals("\"2020-09-13T12:26:40.123Z\"", XGson.toJson(date));
        assertEquals(date, XGson.fromJson("\"2020-09-13T12:26:40.123Z\"", Date.class));
        assertEquals(date, XGson.toDate("2020-09-13T14:26:40.123+02:00"));
        assertThrows(ParseException.class, () -> XGson.toDate("13/09/2020"));
    }
}
