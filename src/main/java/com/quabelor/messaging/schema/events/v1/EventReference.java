/*
 * Wraps only an event's UUID as a single-field Avro record, nested inside EventCreatedAudit.
 */
package com.quabelor.messaging.schema.events.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@Builder
public class EventReference implements XAvroGenericRecord {

    private UUID id;

    public EventReference(@NonNull EventReference other){
        this.id = other.getId();
    }

    public EventReference(@NonNull GenericRecord record){
        this.id = getSafeUUIDValue(record.get("id"));
    }

    @Override
    public GenericRecord getGenericRecord(){
        // The id is written as its string form, so getId() must be non-null here.
        return new GenericRecordBuilder(getSchema())
                .set("id", this.getId().toString())
                .build();

    }
}
