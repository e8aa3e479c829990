/*
 * Pairs an id with a string payload and converts both to and from an Avro GenericRecord using the
 * same field names, so a written record reads back to equal values.
 */
package com.quabelor.messaging.schema.events.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Trace implements XAvroGenericRecord {
    private UUID id;

    private String payload;

    /**
     * Copies both fields directly; copy is not null-checked, so a null argument throws
     * NullPointerException.
     */
    public Trace(Trace copy){
        this.id = copy.getId();
        this.payload = copy.getPayload();
    }

    public Trace(GenericRecord genericRecord) {
        this.id = getSafeUUIDValue(genericRecord.get("id"));
        this.payload = getSafeStringValue(genericRecord.get("payload"));
    }

    @Override
    public GenericRecord getGenericRecord() {
        return new GenericRecordBuilder(getSchema())
                .set("id", this.getId())
                .set("payload", this.payload)
                .build();
    }
}
