/*
 * Holds one event audit entry (id, time, acting person, event) and converts it to and from an Avro
 * GenericRecord, nesting each reference as its own record.
 */
package com.quabelor.messaging.schema.audits.v2;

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
@NoArgsConstructor
@Builder
@AllArgsConstructor
public class EventResumedAudit implements XAvroGenericRecord {
	private UUID id;
	private java.util.Date at;
	private PersonReference by;
	private EventReference event;
	/**
	 * Shallow copy: the Date and both reference objects stay shared with other, so a change made
	 * through one instance shows in the other.
	 */
	public EventResumedAudit(EventResumedAudit other) {
		this.id = other.getId();
		this.at = other.getAt();
		this.by = other.getBy();
		this.event = other.getEvent();
	}
	

	/**
	 * Fields are looked up by the same names that getGenericRecord writes.
	 */
	public EventResumedAudit(GenericRecord rec) {
		this.id = getSafeUUIDValue(rec.get("id"));
		this.at = getSafeDateValue(rec.get("at"));
		this.by = getSafeReferenceValue(rec.get("by"), PersonReference.class);
		this.event = getSafeReferenceValue(rec.get("event"), EventReference.class);
	}

	@Override
	public GenericRecord getGenericRecord() {
		// at must be non-null because getTime is called on it directly; it goes out as epoch
		// milliseconds, so one second past the epoch becomes 1000, while a null by or event is
		// written as null.
		return new GenericRecordBuilder(getSchema())
			.set("id", getId())
			.set("at", getAt().getTime())
			.set("by", getBy() == null ? null : getBy().getGenericRecord())
			.set("event", getEvent() == null ? null : getEvent().getGenericRecord())
			.build();
	}
}
