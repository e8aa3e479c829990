/*
 * Holds when a shift recurrence stops: a ShiftRecurrenceEndBy mode plus an optional date and
 * repetition count. It converts to and from an Avro GenericRecord. The record constructor reads
 * the three fields by name through the interface's getSafe helpers. getGenericRecord writes them
 * back under the same names against getSchema().
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

/**
 * A helper for establishing the end of the shift recurrence
 */
@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
public class ShiftRecurrenceEnd implements XAvroGenericRecord {

    // Avro
    public ShiftRecurrenceEnd(@NonNull ShiftRecurrenceEnd other) {
        // The copy is shallow: the Date instance is shared with other, so mutating one object's
        // date through setTime changes both.
        this.endBy = other.endBy;
        this.date = other.date;
        this.repetitions = other.repetitions;
    }

    // Avro
    public ShiftRecurrenceEnd(@NonNull GenericRecord record) {
        this.endBy = getSafeEnumValue(ShiftRecurrenceEndBy.class, record.get("endBy"));
        this.date = getSafeDateValue(record.get("date"));
        this.repetitions = getSafeIntValue(record.get("repetitions"));
    }

    // Avro
    @Override
    public GenericRecord getGenericRecord() {
        // The date is sent as epoch milliseconds from getTime(), or as null when unset; the check
        // keeps an absent date from throwing.
        return new GenericRecordBuilder(getSchema())
                .set("endBy", getGenericEnum(this.endBy))
                .set("date", getDate() != null ? this.date.getTime(): null)
                .set("repetitions", this.repetitions)
                .build();
    }

    private ShiftRecurrenceEndBy endBy;
    private Date date;
    private Integer repetitions;
}
