/*
 * Models a recurrence that happens a single time and converts it to and from an Avro
 * GenericRecord. The frequency is a final field fixed to ONCE, so Lombok's all-args constructor
 * and builder leave it out and only end varies. Writing emits ONCE as a generic enum beside end,
 * which is either its own nested record or null.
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

@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@Builder
@Getter
@Setter
public class OnceRecurrence implements XAvroGenericRecord {
    private final RecurrenceFrequency frequency = RecurrenceFrequency.ONCE;
    private RecurrenceEnd end;

    public OnceRecurrence(@NonNull OnceRecurrence other) {
        // Shares the same RecurrenceEnd instance with the source instead of copying it.
        end = other.end;
    }

    public OnceRecurrence(@NonNull GenericRecord record) {
        end = getSafeReferenceValue(record.get("end"), RecurrenceEnd.class);
    }

    @Override
    public GenericRecord getGenericRecord() {
        return new GenericRecordBuilder(getSchema())
                .set("frequency", getGenericEnum(frequency))
                .set("end", getEnd() == null? null: getEnd().getGenericRecord())
                .build();
    }
}
