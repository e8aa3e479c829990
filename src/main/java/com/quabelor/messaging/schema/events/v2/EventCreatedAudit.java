/*
 * Carries an audit entry for an event being created (id, time, acting person, event) and converts
 * it to and from an Avro GenericRecord, reading and writing the same field names so the two
 * directions round-trip.
 */
package com.quabelor.messaging.schema.events.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.Date;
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
public class EventCreatedAudit implements XAvroGenericRecord {
    private UUID id;

    private Date at;

    private PersonReference by;

    private EventReference event;

    /**
     * Shallow copy: the Date and both references are shared, so mutating them through a setter
     * shows in both instances.
     */
    public EventCreatedAudit(EventCreatedAudit copy){
        this.id = copy.getId();
        this.at = copy.getAt();
        this.by = copy.getBy();
        this.event = copy.getEvent();
    }

    public EventCreatedAudit(GenericRecord genericRecord) {
        this.id = getSafeUUIDValue(genericRecord.get("id"));
        this.at = getSafeDateValue(genericRecord.get("at"));
        this.by = getSafeReferenceValue(genericRecord.get("by"), PersonReference.class);
        this.event = getSafeReferenceValue(genericRecord.get("event"), EventReference.class);
    }

    @Override
    public GenericRecord getGenericRecord() {
        // at and event are dereferenced and must be set; a null by is written as null; at becomes
        // epoch milliseconds.
        return new GenericRecordBuilder(getSchema())
                .set("id", this.getId())
                .set("at", this.getAt().getTime())
                .set("by", this.by == null  ? null : this.by.getGenericRecord())
                .set("event", this.event.getGenericRecord())
                .build();
    }
}
