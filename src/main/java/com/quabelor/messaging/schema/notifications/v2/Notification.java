/*
 * Represents a notification that links an event and a recipient device to a creation time, a retry
 * flag and a text payload, and converts it to and from an Avro GenericRecord. Nested references
 * are read through getSafeReferenceValue, given the class to build. They are written through each
 * reference's own getGenericRecord, so the output nests sub-records.
 */
package com.quabelor.messaging.schema.notifications.v2;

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
	 * and Date objects as the source rather than duplicates of them.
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
		// The target class is passed along so that the raw "event" value is turned into this
		// package's EventReference, and not the one of the same name in the v1 package.
		this.event = getSafeReferenceValue(record.get("event"), EventReference.class);
		this.recipient = getSafeReferenceValue(record.get("recipient"), DeviceReference.class);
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
		// The event, recipient and created time are each null-checked, so missing values go to the
		// builder as null instead of throwing here. The created time becomes epoch milliseconds;
		// for example, a Date at the epoch gives 0.
		return new GenericRecordBuilder(getSchema())
				.set("id", getId())
				.set("event", getEvent() == null ? null : getEvent().getGenericRecord())
				.set("recipient", getRecipient() == null ? null : getRecipient().getGenericRecord())
				.set("created", getCreated() == null ? null : getCreated().getTime())
				.set("retry", isRetry())
				.set("payload", getPayload())
				.build();
	}
}
