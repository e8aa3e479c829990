/*
 * Represents a notification that links an event and a recipient device to a creation time, a retry
 * flag and a text payload, and converts it to and from an Avro GenericRecord. Reading builds the
 * nested references from their own sub-records, and writing calls each reference's
 * getGenericRecord, so the output nests the same way.
 */
package com.quabelor.messaging.schema.notifications.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.Date;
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
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class Notification implements XAvroGenericRecord {

	private UUID id;
	private EventReference event;
	private DeviceReference recipient;
	private Date created;
	private boolean retry;
	private String payload;

	/**
	 * Fields are copied by reference, so the copy shares the same EventReference, DeviceReference
	 * and Date objects as the source; changing one through a setter shows in both.
	 */
	public Notification (@NonNull Notification other) {
		this.id = other.getId();
		this.event = other.getEvent();
		this.recipient = other.getRecipient();
		this.created = other.getCreated();
		this.retry = other.isRetry();
		this.payload = other.getPayload();
	}
	
	public Notification(GenericRecord record) {
		this.id = getSafeUUIDValue(record.get("id"));
		// Both nested constructors reject null, so a record whose "event" or "recipient" is null
		// throws NullPointerException here. A null record already fails at the line above.
		this.event = new EventReference((GenericRecord) record.get("event"));
		this.recipient = new DeviceReference((GenericRecord) record.get("recipient"));
		this.created = getSafeDateValue(record.get("created"));
		this.retry = getSafeBooleanValue(record.get("retry"));
		this.payload = getSafeStringValue(record.get("payload"));
	}
	
	/**
	 * Returns the Notification field values as a Generic Avro record.
	 * 
	 * @return The Avro GenericRecord of the Notification payload.
	 */
	@Override
	public GenericRecord getGenericRecord() {
		// The id, event and recipient must be non-null, since methods are called on them. The
		// created time is written as epoch milliseconds, or as null when unset.
		return new GenericRecordBuilder(getSchema())
				.set("id", getId().toString())
				.set("event", getEvent().getGenericRecord())
				.set("recipient", getRecipient().getGenericRecord())
				.set("created", getCreated() != null ? getCreated().getTime() : null)
				.set("retry", isRetry())
				.set("payload", getPayload())
				.build();
	}
	
	
}
