/*
 * Jackson serializer that writes a java.time value as a UTC ISO 8601 instant string with exactly
 * three fractional digits.
 */
package com.quabelor.scheduler.shared.rest;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.TemporalAccessor;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Serializes time as an ISO 8601 instant with millisecond precision.
 */
@ThreadSafe
public class XMJSR310DateTimeSerializer extends JsonSerializer<TemporalAccessor> {
  /**
   * appendInstant(3) always prints three digits, so an instant at exactly 12:30:45 becomes
   * T12:30:45.000Z.
   */
  public static final DateTimeFormatter ISO_8601_WITH_MILLIS_DTF = new DateTimeFormatterBuilder().appendInstant(3).toFormatter();

  @VisibleForTesting
  public XMJSR310DateTimeSerializer() {}

  @Override
  public void serialize(TemporalAccessor temporalAccessor, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
    // The value must carry instant seconds, as Instant does; a LocalDateTime lacks them, so
    // formatting it throws a DateTimeException.
    jsonGenerator.writeString(ISO_8601_WITH_MILLIS_DTF.format(temporalAccessor));
  }
}
