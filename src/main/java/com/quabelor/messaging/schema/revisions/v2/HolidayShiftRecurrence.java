/*
 * Holiday-frequency shift recurrence that converts to and from an Avro GenericRecord, with an
 * optional end that must not describe a repetition count. Both hand-written constructors run
 * validateHolidayShiftRecurrence, but Lombok's builder and all-args constructor do not.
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

@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class HolidayShiftRecurrence implements XAvroGenericRecord {

    /**
     * Final with an initializer, so Lombok's constructors and builder leave it out and it is
     * always HOLIDAY.
     */
    @Getter
    private final ShiftFrequency frequency = ShiftFrequency.HOLIDAY;

    @Getter @Setter
    private ShiftRecurrenceEnd end;

    public HolidayShiftRecurrence(HolidayShiftRecurrence other) {
        validateHolidayShiftRecurrence(other.end);
        this.end = other.end;
    }

    public HolidayShiftRecurrence(GenericRecord record) {
        // Validation runs after reading, so a record whose end carries repetitions fails with
        // IllegalArgumentException.
        end = getSafeReferenceValue(record.get("end"), ShiftRecurrenceEnd.class);
        validateHolidayShiftRecurrence(end);
    }

    @Override
    public GenericRecord getGenericRecord() {
        return new GenericRecordBuilder(getSchema())
                .set("frequency", getGenericEnum(getFrequency()))
                .set("end", this.end != null ? this.end.getGenericRecord() : null)
                .build();
    }

    /**
     * A null end passes. Otherwise it is rejected for any non-null repetitions, or for endBy equal
     * to REPETITIONS. For example, endBy REPETITIONS with repetitions null still fails the second
     * check.
     */
    private static void validateHolidayShiftRecurrence(ShiftRecurrenceEnd end) {
        if (end != null) {
            if(end.getRepetitions() != null) {
                throw new IllegalArgumentException("Holiday Shift Recurrence 'end' must not have repetitions on a HolidayShiftRecurrence");
            }
            if(end.getEndBy() != null && end.getEndBy().equals(ShiftRecurrenceEndBy.REPETITIONS)) {
                throw new IllegalArgumentException(("'REPETITIONS' is an invalid value for Holiday Shift Recurrence 'endBy'"));
            }
        }
    }
}
