/*
 * Placeholder recurrence for shifts with no state: each constructor discards its input.
 * getGenericRecord sets no field, so the record holds only defaults from getSchema().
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
public class UnsupportedShiftRecurrence implements XAvroGenericRecord {

	public UnsupportedShiftRecurrence(final UnsupportedShiftRecurrence other) {
	}

	public UnsupportedShiftRecurrence(final GenericRecord record) {
	}

	@Override
	public GenericRecord getGenericRecord() {
		// Avro's builder throws here if the schema has a field without a default.
		return new GenericRecordBuilder(getSchema()).build();
	}
}
