/*
 * A response record that converts to and from Avro. It can be copied field by field, built from a
 * GenericRecord through the interface's getSafe helpers, or turned back into a GenericRecord
 * against getSchema(). The copy constructor is shallow, so the received Date and the notification
 * reference stay shared with the source object.
 */
package com.quabelor.messaging.schema.responses.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.responses.v2.NotificationReference;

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
 * A response that a recipient sent to a notification.
 */
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@Builder
@AllArgsConstructor
public class Response implements XAvroGenericRecord {
	private UUID id;
	private Date received;
	private String response;
	private String comment;
	private String callMeAt;
	private String deviceName;
	private NotificationReference notification;

	public Response(@NonNull Response other) {
		this.id = other.getId();
		this.received = other.getReceived();
		this.response = other.getResponse();
		this.comment = other.getComment();
		this.callMeAt = other.getCallMeAt();
		this.deviceName = other.getDeviceName();
		this.notification = other.getNotification();
	}

	public Response(@NonNull GenericRecord rec) {
		this.id = getSafeUUIDValue(rec.get("id"));
		this.received = getSafeDateValue(rec.get("received"));
		this.response = getSafeStringValue(rec.get("response"));
		this.comment = getSafeStringValue(rec.get("comment"));
		this.callMeAt = getSafeStringValue(rec.get("callMeAt"));
		this.deviceName = getSafeStringValue(rec.get("deviceName"));
		// The nested notification is read as the v2 NotificationReference imported here, not as
		// the v1 type in the revisions package.
		this.notification = getSafeReferenceValue(rec.get("notification"), NotificationReference.class);
	}

	@Override
	public GenericRecord getGenericRecord() {
		// received is written as epoch milliseconds, so it must be non-null when this runs; a null
		// notification is written as null rather than being dereferenced.
		return new GenericRecordBuilder(getSchema())
			.set("id", getId())
			.set("received", getReceived().getTime())
			.set("response", getResponse())
			.set("comment", getComment())
			.set("callMeAt", getCallMeAt())
			.set("deviceName", getDeviceName())
			.set("notification", getNotification() == null ? null : getNotification().getGenericRecord())
			.build();
	}
}
