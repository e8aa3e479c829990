/*
 * A comment attached to an event, converted between this object and an Avro record in which the
 * event is a nested EventReference record.
 */
package com.quabelor.messaging.schema.revisions.v3;

import com.quabelor.messaging.schema.XAvroGenericRecord;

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
 * A note that a person added to an event.
 */
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@Builder
@AllArgsConstructor
public class EventAnnotation implements XAvroGenericRecord {
	private UUID id;
	private EventReference event;
	private String comment;

	/**
	 * Shallow copy: the EventReference is shared with other.
	 */
	public EventAnnotation(@NonNull EventAnnotation other) {
		this.id = other.getId();
		this.event = other.getEvent();
		this.comment = other.getComment();
	}

	public EventAnnotation(@NonNull GenericRecord rec) {
		this.id = getSafeUUIDValue(rec.get("id"));
		// Reads the nested "event" record as an EventReference.
		this.event = getSafeReferenceValue(rec.get("event"), EventReference.class);
		this.comment = getSafeStringValue(rec.get("comment"));
	}

	@Override
	public GenericRecord getGenericRecord() {
		// A null event is written as null instead of calling getGenericRecord on it; the other
		// fields go in as they are.
		return new GenericRecordBuilder(getSchema())
			.set("id", getId())
			.set("event", getEvent() == null ? null : getEvent().getGenericRecord())
			.set("comment", getComment())
			.build();
	}
}
