/*
 * Carries an audit entry for an event being terminated (id, time, acting person, event) and maps
 * it to and from an Avro GenericRecord by field name, so reading a record this class wrote
 * restores the same values; nested fields use the PersonReference and EventReference conversions.
 */
package com.quabelor.messaging.schema.events.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.Date;
import java.util.Objects;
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
public class EventTerminatedAudit implements XAvroGenericRecord {
    private UUID id;

    private Date at;

    private PersonReference by;

    private EventReference event;

    /**
     * Shallow copy: the Date, by and event are shared, so changing them through setters on either
     * object affects both.
     */
    public EventTerminatedAudit(EventTerminatedAudit copy){
        this.id = copy.getId();
        this.at = copy.getAt();
        this.by = copy.getBy();
        this.event = copy.getEvent();
    }

    /**
     * Field names read here must stay in step with those set in getGenericRecord.
     */
    public EventTerminatedAudit(GenericRecord genericRecord) {
        this.id = getSafeUUIDValue(genericRecord.get("id"));
        this.at = getSafeDateValue(genericRecord.get("at"));
        this.by = getSafeReferenceValue(genericRecord.get("by"), PersonReference.class);
        this.event = getSafeReferenceValue(genericRecord.get("event"), EventReference.class);
    }

    @Override
    public GenericRecord getGenericRecord() {
        return new GenericRecordBuilder(getSchema())
                .set("id", this.getId())
                .set("at", this.getAt().getTime())
                .set("by", Objects.isNull(this.getBy()) ? null : this.getBy().getGenericRecord())
                .set("event", Objects.isNull(this.getEvent()) ? null : this.getEvent().getGenericRecord())
                .build();
    }
}
