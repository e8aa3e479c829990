/*
 * Converts java.util.Date to and from JSON strings for Gson. write formats the instant at the UTC
 * offset. read passes the text to parse, and a parse failure reaches the caller as a
 * ParseException wrapped in an IOException.
 */
package com.quabelor.messaging.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Gson adapter writing a Date as ISO-8601 text in UTC with milliseconds, e.g.
 * 2020-01-31T12:00:00.000Z, and reading it back from any ISO-8601 offset form.
 */
public class UtcDateTypeAdapter extends TypeAdapter<Date> {
    /**
     * The 'Z' is a fixed literal, which is correct only because write converts to ZoneOffset.UTC
     * first; epoch millisecond 0 comes out as 1970-01-01T00:00:00.000Z.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    @Override
    public void write(JsonWriter out, Date date) throws IOException {
        if (date == null) {
            out.nullValue();
        } else {
            out.value(FORMAT.format(date.toInstant().atOffset(ZoneOffset.UTC)));
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        // A JSON null has to be consumed with nextNull, because nextString would throw on a NULL
        // token.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String text = in.nextString();
        try {
            return parse(text);
        } catch (ParseException e) {
            throw new IOException(e);
        }
    }

    public static Date parse(String date) throws ParseException {
        try {
            // OffsetDateTime.parse needs an offset, so text such as 2020-01-31T12:00:00, which has
            // neither Z nor +hh:mm, is rejected.
            return Date.from(OffsetDateTime.parse(date).toInstant());
        } catch (DateTimeParseException e) {
            throw new ParseException(e.getMessage(), e.getErrorIndex());
        }
    }
}
