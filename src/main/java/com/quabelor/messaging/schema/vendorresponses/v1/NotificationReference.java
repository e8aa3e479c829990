/*
 * Wraps a notification's UUID so that a VendorResponse can refer to it as a nested Avro
 * sub-record.
 */
package com.quabelor.messaging.schema.vendorresponses.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@Getter
@Setter
@Builder
@AllArgsConstructor
public class NotificationReference implements XAvroGenericRecord {
    private UUID id;

    public NotificationReference(@NonNull NotificationReference other){
        this.id = other.getId();
    }

    public NotificationReference(@NonNull GenericRecord record) {
        this.id = getSafeUUIDValue(record.get("id"));
    }

    @Override
    public GenericRecord getGenericRecord() {
        // The id is written in its string form, so it must be set, because a null id throws
        // NullPointerException here.
        return new GenericRecordBuilder(getSchema())
                .set("id", this.getId().toString())
                .build();
    }
}
