/*
 * Wraps a person id as an Avro record, used as the nested by field of the audit records; it is
 * built from a copy or a GenericRecord and writes back a record holding only id.
 */
package com.quabelor.messaging.schema.events.v2;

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

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PersonReference implements XAvroGenericRecord {

    private UUID id;

    public PersonReference(@NonNull PersonReference copy) {
        this.id = copy.getId();
    }

    public PersonReference(@NonNull GenericRecord genericRecord) {
        this.id = getSafeUUIDValue(genericRecord.get("id"));
    }

    @Override
    public GenericRecord getGenericRecord() {
        return new GenericRecordBuilder(getSchema())
                .set("id", this.getId())
                .build();
    }
}
