/*
 * Wraps one notification UUID and converts it to and from an Avro GenericRecord carrying only id.
 */
package com.quabelor.messaging.schema.audits.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

/**
 * With no no-argument constructor, instances come only from the builder, the all-args constructor,
 * the copy constructor or a GenericRecord.
 */
@Getter
@Setter
@Builder
@AllArgsConstructor
public class NotificationReference implements XAvroGenericRecord {
	private UUID id;
	public NotificationReference(@NonNull NotificationReference other) {
		this.id = other.getId();
	}
	

	public NotificationReference(@NonNull GenericRecord rec) {
		this.id = getSafeUUIDValue(rec.get("id"));
	}

	@Override
	public GenericRecord getGenericRecord() {
		return new GenericRecordBuilder(getSchema())
			.set("id", getId())
			.build();
	}
}
