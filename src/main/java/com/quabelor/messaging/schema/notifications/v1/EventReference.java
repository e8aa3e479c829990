/*
 * Holds one event UUID and maps it to and from an Avro GenericRecord. It reads the "id" field when
 * built from a record, and writes the id back as a string under the schema that getSchema returns.
 */
package com.quabelor.messaging.schema.notifications.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;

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
public class EventReference implements XAvroGenericRecord {

	private UUID id;

	public EventReference (@NonNull EventReference other) {
		this.id = other.getId();
	}
	
	public EventReference(@NonNull GenericRecord record) {
			this.id = getSafeUUIDValue(record.get("id"));
	}
	
	/**
	 * Returns the EventReference field values as a Generic Avro record.
	 * 
	 * @return The Avro GenericRecord of the EventReference payload.
	 */
	@Override
	public GenericRecord getGenericRecord() {
		// The id must be set first, because toString is called on it. For example, an instance
		// from the no-argument constructor throws NullPointerException here.
		return new GenericRecordBuilder(getSchema()).set("id", getId().toString()).build();
	}
}
