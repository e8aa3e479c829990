/*
 * Records who changed an event and when, together with the event itself, and converts to and from
 * an Avro GenericRecord. The copy constructor shares the Date, PersonReference and Event objects
 * with its source.
 */
package com.quabelor.messaging.schema.revisions.v1;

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

/**
 * A saved revision of a v1 event.
 */
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@Builder
@AllArgsConstructor
public class EventRevision implements XAvroGenericRecord {
	private UUID id;
	private Date at;
	private PersonReference by;
	private Event event;

	public EventRevision(@NonNull EventRevision other) {
		this.id = other.getId();
		this.at = other.getAt();
		this.by = other.getBy();
		this.event = other.getEvent();
	}

	public EventRevision(@NonNull GenericRecord rec) {
		this.id = getSafeUUIDValue(rec.get("id"));
		this.at = getSafeDateValue(rec.get("at"));
		this.by = getSafeReferenceValue(rec.get("by"), PersonReference.class);
		// The event is rebuilt by casting the nested value and passing it to the Event
		// constructor, with no null-safe helper in between.
		this.event = new Event((GenericRecord) rec.get("event"));
	}

	@Override
	public GenericRecord getGenericRecord() {
		// at is written as epoch milliseconds and event is converted without a check, so both must
		// be non-null here; a missing by is written as null.
		return new GenericRecordBuilder(getSchema())
			.set("id", getId())
			.set("at", getAt().getTime())
			.set("by", getBy() == null ? null : getBy().getGenericRecord())
			.set("event", getEvent().getGenericRecord())
			.build();
	}
}
