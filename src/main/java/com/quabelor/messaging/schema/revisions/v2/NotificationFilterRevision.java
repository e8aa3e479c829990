/*
 * Models one revision of a notification filter, made of an id, a timestamp, a person reference, an
 * operation and the filter state, and maps it to and from an Avro GenericRecord. The record
 * constructor reads each field by name and getGenericRecord writes the same names back, so both
 * must change together with the schema from getSchema. Lombok supplies the builder, accessors and
 * field-wise equality.
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.Date;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
public class NotificationFilterRevision implements XAvroGenericRecord {
    private UUID id;
    private Date at;
    private PersonReference by;
    private Operation operation;
    private NotificationFilter notificationFilter;

    /**
     * Copies references only, so the Date and nested objects stay shared with other.
     */
    public NotificationFilterRevision(@NonNull NotificationFilterRevision other) {

        this.id = other.getId();
        this.at = other.getAt();
        this.by = other.getBy();
        this.operation = other.getOperation();
        this.notificationFilter = other.getNotificationFilter();
    }

    public NotificationFilterRevision(@NonNull GenericRecord record) {

        this.id = getSafeUUIDValue(record.get("id"));
        this.at = getSafeDateValue(record.get("at"));
        this.by = getSafeReferenceValue(record.get("by"), PersonReference.class);
        this.operation = getSafeEnumValue(Operation.class, record.get("operation"));
        // The value is cast to GenericRecord, so a stored value of any other type throws
        // ClassCastException here.
        this.notificationFilter = new NotificationFilter((GenericRecord)record.get("notificationFilter"));
    }

    @Override
    public GenericRecord getGenericRecord() {
        // Needs non-null at and notificationFilter, which are dereferenced without a check, while
        // a null by is written as null. at goes out as epoch milliseconds, so a Date 1.5 seconds
        // after the epoch is written as 1500.
        return new GenericRecordBuilder(getSchema())
                .set("id", this.getId())
                .set("at", this.getAt().getTime())
                .set("by", this.getBy() != null ? this.getBy().getGenericRecord() : null)
                .set("operation", getGenericEnum(this.getOperation()))
                .set("notificationFilter", this.getNotificationFilter().getGenericRecord())
                .build();
    }
}
