/*
 * Carries an id, a nested PersonReference, and bridge and phone strings, and maps them to and from
 * an Avro GenericRecord. The GenericRecord constructor reads each field through helpers from
 * XAvroGenericRecord, and for the nested person it also passes the target class. getGenericRecord
 * writes the fields back against getSchema() and turns the person into its own nested record.
 * Lombok generates the builder, constructors and accessors.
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
public class CallToJoinBridgeNotification implements XAvroGenericRecord {
    private UUID id;
    private PersonReference person;
    private String bridge;
    private String phone;

    public CallToJoinBridgeNotification(@NonNull CallToJoinBridgeNotification other) {
        this.id = other.getId();
        this.person = other.getPerson();
        this.bridge = other.getBridge();
        this.phone = other.getPhone();
    }

    public CallToJoinBridgeNotification(GenericRecord record) {
        this.id = getSafeUUIDValue(record.get("id"));
        this.person = getSafeReferenceValue(record.get("person"), PersonReference.class);
        this.bridge = getSafeStringValue(record.get("bridge"));
        this.phone = getSafeStringValue(record.get("phone"));
    }

    @Override
    public GenericRecord getGenericRecord() {
        // A null person is written as a null field instead of being dereferenced, so the schema's
        // person field has to accept null, or Avro's builder rejects the value.
        return new GenericRecordBuilder(getSchema())
                .set("id", getId())
                .set("person", getPerson() == null ? null : getPerson().getGenericRecord())
                .set("bridge", getBridge())
                .set("phone", getPhone())
                .build();
    }
}
