/*
 * Wraps a single person id and converts it to and from an Avro GenericRecord with one "id" field.
 * CallToJoinBridgeNotification embeds this record as its nested person field by calling
 * getGenericRecord.
 */
package com.quabelor.messaging.schema.protocols.v1;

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

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class PersonReference implements XAvroGenericRecord {
    private UUID id;

    public PersonReference(@NonNull PersonReference other) {
        this.id = other.getId();
    }

    public PersonReference(@NonNull GenericRecord record) {
        this.id = getSafeUUIDValue(record.get("id"));
    }

    @Override
    public GenericRecord getGenericRecord() {
        return new GenericRecordBuilder(getSchema())
                .set("id", getId())
                .build();
    }
}
