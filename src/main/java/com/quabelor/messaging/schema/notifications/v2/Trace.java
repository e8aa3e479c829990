/*
 * Pairs a UUID with a string payload and converts it to and from an Avro GenericRecord. It reads
 * the "id" and "payload" fields when built from a record and writes both back as they are.
 */
package com.quabelor.messaging.schema.notifications.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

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
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class Trace implements XAvroGenericRecord {

	private UUID id;
	private String payload;

	/**
	 * There is no null check on other, so passing null throws NullPointerException at the first
	 * getter call.
	 */
	public Trace (Trace other) {
		this.id = other.getId();
		this.payload = other.getPayload();
	}
	
	public Trace(GenericRecord record) {
		this.id = getSafeUUIDValue(record.get("id"));
		this.payload = getSafeStringValue(record.get("payload"));
	}
	
	/**
	 * Returns the Trace field values as a Generic Avro record.
	 * 
	 * @return The Avro GenericRecord of the Trace payload.
	 */
	@Override
	public GenericRecord getGenericRecord() {
		return new GenericRecordBuilder(getSchema()).set("id", getId()).set("payload", getPayload()).build();
	}
}
