/*
 * Daily recurrence rule, with an interval and an optional end, that converts to and from an Avro
 * generic record.
 */
package com.quabelor.messaging.schema.revisions.v1;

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
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class DailyRecurrence implements XAvroGenericRecord {

    /**
     * Fixed at DAILY and always written to the record. Because it is final and initialized, Lombok
     * leaves it out of the constructors, builder and setters, and it is never read back from a
     * record.
     */
    private final RecurrenceFrequency frequency = RecurrenceFrequency.DAILY;
    private Integer every;
    private RecurrenceEnd end;

    /**
     * Shallow copy: end refers to the same RecurrenceEnd object as it does in other.
     */
    public DailyRecurrence(final @NonNull DailyRecurrence other) {
        this.every = other.every;
        this.end = other.end;
    }

    public DailyRecurrence(final @NonNull GenericRecord record) {
        // The Java field every is stored as repeatEvery in the record; no other field name differs
        // between the two.
        this.every = getSafeIntValue(record.get("repeatEvery"));
        this.end = getSafeReferenceValue(record.get("end"), RecurrenceEnd.class);
    }

    @Override
    public GenericRecord getGenericRecord() {
        // A missing end is written as null instead of calling getGenericRecord on it.
        return new GenericRecordBuilder(this.getSchema())
                .set("frequency", getGenericEnum(getFrequency()))
                .set("repeatEvery", getEvery())
                .set("end", getEnd() == null ? null : getEnd().getGenericRecord())
                .build();
    }
}
