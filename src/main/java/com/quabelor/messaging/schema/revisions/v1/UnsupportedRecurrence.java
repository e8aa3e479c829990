/*
 * Carries no data: both constructors ignore their argument, and getGenericRecord builds a record
 * from getSchema() with no field set. The Avro builder fills every field from schema defaults.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@NoArgsConstructor
@EqualsAndHashCode
@Builder
public class UnsupportedRecurrence implements XAvroGenericRecord {

	public UnsupportedRecurrence(final UnsupportedRecurrence other) {
	}

	public UnsupportedRecurrence(final GenericRecord record) {
	}

	@Override
	public GenericRecord getGenericRecord() {
		// Avro's builder throws if any schema field lacks a default.
		return new GenericRecordBuilder(getSchema()).build();
	}
}
