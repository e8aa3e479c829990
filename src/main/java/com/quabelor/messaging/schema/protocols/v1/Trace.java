/*
 * Holds an id and a payload string and maps them to and from an Avro GenericRecord through the
 * "id" and "payload" fields. Reading uses the getSafe helpers from XAvroGenericRecord and writing
 * uses getSchema(). It has no Jackson annotation, so the mapper's own settings decide how unknown
 * JSON properties are handled.
 */
package com.quabelor.messaging.schema.protocols.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class Trace implements XAvroGenericRecord {
    private UUID id;
    private String payload;

    /**
     * The copy is shallow; a null argument throws NullPointerException.
     */
    public Trace(Trace other) {
        this.id = other.getId();
        this.payload = other.getPayload();
    }

    public Trace(GenericRecord record) {
        this.id = getSafeUUIDValue(record.get("id"));
        this.payload = getSafeStringValue(record.get("payload"));
    }

    @Override
    public GenericRecord getGenericRecord() {
        return new GenericRecordBuilder(getSchema())
                .set("id", getId())
                .set("payload", getPayload())
                .build();
    }
}
