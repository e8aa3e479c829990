/*
 * Holds a shift recurrence on every weekday until an optional end, converted to and from an Avro
 * GenericRecord. Only end is carried; frequency is a constant EVERY_WEEKDAY emitted on output.
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@Builder
@Getter
@Setter
@EqualsAndHashCode(callSuper=false)
@AllArgsConstructor
@NoArgsConstructor
public class EveryWeekdayShiftRecurrence implements XAvroGenericRecord {
  
  private final ShiftFrequency frequency = ShiftFrequency.EVERY_WEEKDAY;
  private ShiftRecurrenceEnd end;

  public EveryWeekdayShiftRecurrence(EveryWeekdayShiftRecurrence other) {
    // The copy shares the same ShiftRecurrenceEnd instance with other rather than building a new
    // one.
    end = other.end;
  }

  public EveryWeekdayShiftRecurrence(GenericRecord record) {
    end = getSafeReferenceValue(record.get("end"), ShiftRecurrenceEnd.class);
  }

  @Override
  public GenericRecord getGenericRecord() {

    // A null end is written as a null field rather than as a nested record.
    return new GenericRecordBuilder(getSchema())
      .set("frequency", getGenericEnum(getFrequency()))
      .set("end", getEnd() != null ? getEnd().getGenericRecord() : null)
      .build();
  }
}
