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

/**
 * Shift Recurrence specifics describing yearly recurrences
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@Builder
@Getter
@Setter
public class YearlyShiftRecurrence implements XAvroGenericRecord {
    /** used to help establish this subtype and has no function for setting values. always yearly */
    private final ShiftFrequency frequency = ShiftFrequency.YEARLY;
    /** determine conditions for the recurrence to terminate */
    private ShiftRecurrenceEnd end;

    /**
     * Copy constructor; only end is copied, since frequency is always YEARLY. The end reference is
     * shared with the source.
     */
    public YearlyShiftRecurrence(YearlyShiftRecurrence other)
    {
        this.end = other.end;
    }

    /**
     * The frequency field in the record is ignored; this type always carries YEARLY.
     */
    public YearlyShiftRecurrence(GenericRecord record)
    {
        this.end = getSafeReferenceValue(record.get("end"), ShiftRecurrenceEnd.class);
    }

    @Override
    public GenericRecord getGenericRecord()
    {
        // A null end is written as null; frequency is always YEARLY.
        return new GenericRecordBuilder(getSchema())
                .set("frequency", getGenericEnum(getFrequency()))
                .set("end", end != null? end.getGenericRecord() : null)
                .build();
    }
}
