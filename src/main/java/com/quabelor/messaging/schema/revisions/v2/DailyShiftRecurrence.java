/*
 * Holds a shift recurrence repeating every N days until an optional end, converted to and from an
 * Avro GenericRecord. Frequency is fixed at DAILY: it is written on each conversion but never read
 * back.
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@Builder
@Getter
@Setter
@EqualsAndHashCode(callSuper=false)
@AllArgsConstructor
@NoArgsConstructor
public class DailyShiftRecurrence implements XAvroGenericRecord {
  
  /**
   * Initialised and final, so Lombok's setter, all-args constructor and builder all leave it out.
   */
  private final ShiftFrequency frequency = ShiftFrequency.DAILY;
  private Integer every;
  private ShiftRecurrenceEnd end;

  public DailyShiftRecurrence(@NonNull DailyShiftRecurrence other) {
    every = other.every;
    end = other.end;
  }

  public DailyShiftRecurrence(@NonNull GenericRecord record) {
    // The record key is repeatEvery, not every; getGenericRecord writes the same key, so the two
    // must change together.
    every = getSafeIntValue(record.get("repeatEvery"));
    end = getSafeReferenceValue(record.get("end"), ShiftRecurrenceEnd.class);
  }

  @Override
  public GenericRecord getGenericRecord() {

    return new GenericRecordBuilder(getSchema())
      .set("frequency", getGenericEnum(getFrequency()))
      .set("repeatEvery", getEvery())
      .set("end", getEnd() != null ? getEnd().getGenericRecord() : null)
      .build();
  }
}
