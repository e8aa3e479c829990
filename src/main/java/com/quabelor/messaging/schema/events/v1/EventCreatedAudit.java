/*
 * Records that an event was created: an audit id, a timestamp and an EventReference, decoded from
 * a GenericRecord with a nested "event" record, and encoded with id as a string, at as epoch
 * milliseconds and event nested.
 */
package com.quabelor.messaging.schema.events.v1;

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

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Builder
public class EventCreatedAudit implements XAvroGenericRecord {

    private UUID id;

    private Date at;

    private EventReference event;

    public EventCreatedAudit(EventCreatedAudit other){
        this.id = other.getId();
        this.at = other.getAt();
        this.event = other.getEvent();
    }

    public EventCreatedAudit(GenericRecord record){
        this.id = getSafeUUIDValue(record.get("id"));
        this.at = getSafeDateValue(record.get("at"));
        // The cast requires the field to hold a GenericRecord; a null value makes EventReference's
        // @NonNull check throw.
        this.event = new EventReference((GenericRecord) record.get("event"));
    }

    @Override
    public GenericRecord getGenericRecord(){
        return new GenericRecordBuilder(getSchema())
                .set("id", this.getId().toString())
                .set("at", this.getAt().getTime())
                .set("event", this.event.getGenericRecord())
                .build();
    }
}
