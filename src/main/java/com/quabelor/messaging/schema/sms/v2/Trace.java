/*
 * Pairs a UUID id with a free-form payload string and converts the pair to and from an Avro
 * GenericRecord under the interface's getSchema(). Unlike the notification classes, it carries no
 * Jackson annotation.
 */
package com.quabelor.messaging.schema.sms.v2;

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

    public Trace(Trace other){
        this.id = other.getId();
        this.payload = other.getPayload();
    }

    /**
     * Each field is looked up by name, with id going through getSafeUUIDValue and payload through
     * getSafeStringValue.
     */
    public Trace(GenericRecord record){
        this.id = getSafeUUIDValue(record.get("id"));
        this.payload = getSafeStringValue(record.get("payload"));
    }

    @Override
    public GenericRecord getGenericRecord() {
        return new GenericRecordBuilder(getSchema())
                .set("id", this.getId())
                .set("payload", this.getPayload())
                .build();
    }
}
