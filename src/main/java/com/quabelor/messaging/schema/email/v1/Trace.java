/*
 * Holds a trace id and text payload and maps it to and from an Avro GenericRecord: the record
 * constructor reads "id" and "payload" through the getSafe helpers, and getGenericRecord writes
 * them back under the same names.
 */
package com.quabelor.messaging.schema.email.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Builder
public class Trace implements XAvroGenericRecord {

    private UUID id;

    private String payload;

    /**
     * Copies fields; both are immutable values, so nothing mutable is shared.
     */
    public Trace(Trace other){
        this.id = other.getId();
        this.payload = other.getPayload();
    }

    public Trace(GenericRecord record){
        this.id = getSafeUUIDValue(record.get("id"));
        this.payload = getSafeStringValue(record.get("payload"));
    }

    @Override
    public GenericRecord getGenericRecord(){
        return new GenericRecordBuilder(getSchema())
                .set("id", this.getId())
                .set("payload", this.getPayload())
                .build();

    }
}
