/*
 * A vendor's delivery status for a notification, with when it was received and free-form
 * properties, mapped to and from an Avro record. Reading rebuilds the properties map with String
 * keys and values. Writing turns the received date into epoch milliseconds.
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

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
 * A delivery status that a vendor reported for a notification.
 */
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@Builder
@AllArgsConstructor
public class VendorResponse implements XAvroGenericRecord {
	private UUID id;
	private Date received;
	private VendorResponseStatus status;
	private NotificationReference notification;
	private Map<String, List<String>> properties;

	/**
	 * Shallow copy: the Date, the reference and the properties map are the same objects as
	 * other's, so changing the map changes both.
	 */
	public VendorResponse(@NonNull VendorResponse other) {
		this.id = other.getId();
		this.received = other.getReceived();
		this.status = other.getStatus();
		this.notification = other.getNotification();
		this.properties = other.getProperties();
	}

	@SuppressWarnings("unchecked")
	public VendorResponse(@NonNull GenericRecord rec) {
		this.id = getSafeUUIDValue(rec.get("id"));
		this.received = getSafeDateValue(rec.get("received"));
		this.status = getSafeEnumValue(VendorResponseStatus.class, rec.get("status"));
		this.notification = getSafeReferenceValue(rec.get("notification"), NotificationReference.class);
		// Avro can give map keys and string elements as CharSequence values such as Utf8, so each
		// one is converted with toString: {Utf8 "code" = [Utf8 "200"]} becomes {"code" = ["200"]},
		// and a null map stays null.
		Map<?, List<?>> avroMap = (Map<?, List<?>>) rec.get("properties");
		this.properties = avroMap == null ? null : avroMap.entrySet().stream().collect(Collectors.toMap(
				e -> e.getKey().toString(),
				e -> e.getValue().stream().map(Object::toString).collect(Collectors.toList())));
	}

	@Override
	public GenericRecord getGenericRecord() {
		// received and notification are null-guarded, while properties is passed as its String
		// map.
		return new GenericRecordBuilder(getSchema())
			.set("id", getId())
			.set("received", getReceived() == null ? null : getReceived().getTime())
			.set("status", getGenericEnum(getStatus()))
			.set("notification", getNotification() == null ? null : getNotification().getGenericRecord())
			.set("properties", getProperties())
			.build();
	}
}
