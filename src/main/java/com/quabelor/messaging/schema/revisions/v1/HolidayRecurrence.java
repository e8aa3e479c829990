/*
 * Models a holiday recurrence whose frequency is always HOLIDAY and whose only variable part is an
 * optional RecurrenceEnd, and maps it to and from an Avro GenericRecord. The copy and record
 * constructors pass end through validateHolidayRecurrence. The RecurrenceEnd constructor and the
 * setter assign it directly.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

/**
 *   The holiday recurrence pattern, with a fixed <code>HOLIDAY</code> frequency.
 */
@NoArgsConstructor
@EqualsAndHashCode
@Builder
public class HolidayRecurrence implements XAvroGenericRecord {

    @Getter
    private final RecurrenceFrequency frequency = RecurrenceFrequency.HOLIDAY;

    @Getter
    @Setter
    private RecurrenceEnd end;

    public HolidayRecurrence(HolidayRecurrence other) {
        validateHolidayRecurrence(other.end);
        this.end = other.end;
    }

    public HolidayRecurrence(GenericRecord record) {
        this.end = getSafeReferenceValue(record.get("end"), RecurrenceEnd.class);
        // Validation runs after conversion, so a record whose end carries repetitions throws
        // IllegalArgumentException.
        validateHolidayRecurrence(this.end);
    }

    public HolidayRecurrence(
        RecurrenceEnd end
    ) {
       this.end = end;
    }

    @Override
    public GenericRecord getGenericRecord() {
        // A null end is written as a null field rather than as a nested record.
        return new GenericRecordBuilder(getSchema())
                .set("frequency", getGenericEnum(getFrequency()))
                .set("end",       getEnd() == null ? null : getEnd().getGenericRecord())
                .build();
    }

    /**
     * A null end passes. Otherwise repetitions must be null and endBy must not be REPETITIONS. For
     * example, an end with endBy REPETITIONS and null repetitions passes the first check but still
     * fails the second.
     */
    private static void validateHolidayRecurrence(RecurrenceEnd end) {
        if (end != null) {
            if (end.getRepetitions() != null) {
                throw new IllegalArgumentException("Holiday  Recurrence 'end' must not have repetitions on a HolidayRecurrence");
            }
            if (end.getEndBy() != null && end.getEndBy().equals(RecurrenceEndBy.REPETITIONS)){
                throw new IllegalArgumentException("'REPETITIONS' is an invalid value for Holiday  Recurrence 'endBy'");
            }
        }
    }
}
