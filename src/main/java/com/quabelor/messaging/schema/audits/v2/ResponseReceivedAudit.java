/*
 * Holds an audit entry for a response (id, time, acting person, response reference) and converts
 * it to and from an Avro GenericRecord, nesting each reference as its own record.
 */
package com.quabelor.messaging.schema.audits.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.Date;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

/**
 * Lacks a no-argument constructor, so instances come from the builder, the all-args constructor,
 * copying or a GenericRecord.
 */
@Getter
@Setter
@Builder
@AllArgsConstructor
public class ResponseReceivedAudit implements XAvroGenericRecord {
	private UUID id;
	private java.util.Date at;
	private PersonReference by;
	private ResponseReference response;
	/**
	 * Shallow copy: the Date and both reference objects stay shared with other.
	 */
	public ResponseReceivedAudit(ResponseReceivedAudit other) {
		this.id = other.getId();
		this.at = other.getAt();
		this.by = other.getBy();
		this.response = other.getResponse();
	}
	

	public ResponseReceivedAudit(GenericRecord rec) {
		this.id = getSafeUUIDValue(rec.get("id"));
		this.at = getSafeDateValue(rec.get("at"));
		this.by = getSafeReferenceValue(rec.get("by"), PersonReference.class);
		this.response = getSafeReferenceValue(rec.get("response"), ResponseReference.class);
	}

	@Override
	public GenericRecord getGenericRecord() {
		// at must be non-null because getTime is called on it; it is written as epoch
		// milliseconds, so one second past the epoch becomes 1000, and a null by or response is
		// written as null.
		return new GenericRecordBuilder(getSchema())
			.set("id", getId())
			.set("at", getAt().getTime())
			.set("by", getBy() == null ? null : getBy().getGenericRecord())
			.set("response", getResponse() == null ? null : getResponse().getGenericRecord())
			.build();
	}
}
