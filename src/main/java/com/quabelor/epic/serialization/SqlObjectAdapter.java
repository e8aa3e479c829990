/*
 * Converts the values of a database row to and from JSON with Gson, serializing only Boolean,
 * String, Long and Timestamp. A timestamp is written as a string of "_T" followed by epoch
 * milliseconds, and strings that could be mistaken for that form are escaped with one extra
 * underscore. Numbers always come back as Long.
 */
package com.quabelor.epic.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Timestamp;

public class SqlObjectAdapter implements JsonSerializer<Object>, JsonDeserializer<Object> {

	public static final String MANIFEST_IDENTIFIER = "MANIFEST";

	@Override
	public JsonElement serialize(final Object src, final Type srcType, final JsonSerializationContext context) {
			if (src instanceof Boolean) {
				final Boolean b = (Boolean) src;
				return new JsonPrimitive(b);
			} else if (src instanceof String) {
				final String st = (String) src;
				// A string that starts with one or more underscores followed by "T" is written with
				// an extra leading underscore, so "_T_x" becomes "__T_x" and is not read back as a
				// timestamp. The extra underscore is removed again when reading.
				return new JsonPrimitive(st.matches("(?s)_+T.*") ? "_" + st : st);
			} else if (src instanceof Long) {
				return new JsonPrimitive((Number) src);
			} else if (src instanceof java.sql.Timestamp) {
				final Timestamp t = (java.sql.Timestamp) src;
				return new JsonPrimitive("_T" + t.getTime());
			}
			// Any other type, Integer included, ends up here.
			throw new RuntimeException("Cannot serialize object of type " + src.getClass());
	}

	@Override
	public Object deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
		if (json.isJsonPrimitive()) {
			final JsonPrimitive primitive = (JsonPrimitive) json;
			if (primitive.isBoolean()) {
				return json.getAsBoolean();
			} else if (primitive.isNumber()) {
				return json.getAsLong();
			} else if (primitive.isString()) {
				final String s = json.getAsString();
				// Checked before the escape test: an escaped string starts with two underscores,
				// so "_T1000" becomes a Timestamp of 1000 ms while "__T_x" falls through and loses
				// one underscore to become "_T_x".
				if (s.startsWith("_T")) {
					return new Timestamp(Long.parseLong(s.substring(2)));
				} else if (s.matches("(?s)__+T.*")) {
					return s.substring(1);
				} else {
					return s;
				}
			} else {
				throw new RuntimeException("Cannot deserialize object " + json);
			}
		}
		throw new RuntimeException("Cannot deserialize object of type " + json.getClass());
	}
}
