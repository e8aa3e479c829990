/*
 * A trace message with an id and a free-text payload, which can be copied, read from an Avro
 * record, or written back to one.
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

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
 * A trace message, carrying only a payload.
 */
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@Builder
@AllArgsConstructor
public class Trace implements XAvroGenericRecord {
	private UUID id;
	private String payload;

	public Trace(@NonNull Trace other) {
		this.id = other.getId();
		this.payload = other.getPayload();
	}

	/**
	 * Fields are read by name, and the id and payload are converted by the getSafe helpers of
	 * XAvroGenericRecord.
	 */
	public Trace(@NonNull GenericRecord rec) {
		this.id = getSafeUUIDValue(rec.get("id"));
		this.payload = getSafeStringValue(rec.get("payload"));
	}

	@Override
	public GenericRecord getGenericRecord() {
		// Both values go in unconverted; set throws AvroRuntimeException for a null in a field
		// whose schema type does not allow null.
		return new GenericRecordBuilder(getSchema())
			.set("id", getId())
			.set("payload", getPayload())
			.build();
	}
}
