/*
 * Describes how a recurrence stops: an end mode plus a date string and a repetition count. The
 * record constructor reads the three fields through the inherited safe-conversion helpers.
 * getGenericRecord writes them back under the same names, turning endBy into a generic enum and
 * passing date and repetitions through unchanged.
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

@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@Builder
@Getter
@Setter
public class RecurrenceEnd implements XAvroGenericRecord {
    private RecurrenceEndBy endBy;
    private String date;
    private Integer repetitions;

    /**
     * Copies the three values directly; all are immutable types, so the copy is independent of the
     * source.
     */
    public RecurrenceEnd(@NonNull RecurrenceEnd other) {
        endBy = other.endBy;
        date = other.date;
        repetitions = other.repetitions;
    }

    public RecurrenceEnd(@NonNull GenericRecord record) {
        endBy = getSafeEnumValue(RecurrenceEndBy.class, record.get("endBy"));
        date = getSafeStringValue(record.get("date"));
        repetitions = getSafeIntValue(record.get("repetitions"));
    }

    @Override
    public GenericRecord getGenericRecord() {
        return new GenericRecordBuilder(getSchema())
                .set("endBy", getGenericEnum(endBy))
                .set("date", getDate())
                .set("repetitions", getRepetitions())
                .build();
    }
}
