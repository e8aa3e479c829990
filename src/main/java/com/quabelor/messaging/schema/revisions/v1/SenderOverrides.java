/*
 * Holds two optional sender strings, a caller id and a display name, and maps them to and from an
 * Avro GenericRecord built against getSchema(). The record constructor and getGenericRecord both
 * use the literal keys "callerId" and "displayName", which must match the schema.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@Getter
@Setter
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SenderOverrides implements XAvroGenericRecord {
	private String callerId;

	private String displayName;

	public SenderOverrides(@NonNull SenderOverrides other) {
		this.callerId = other.getCallerId();
		this.displayName = other.getDisplayName();
	}

	public SenderOverrides(@NonNull GenericRecord record) {
		this.callerId = getSafeStringValue(record.get("callerId"));
		this.displayName = getSafeStringValue(record.get("displayName"));
	}

	/**
	 * Writes both values as they are, including nulls, with no conversion.
	 */
	@Override
	public GenericRecord getGenericRecord() {
		return new GenericRecordBuilder(getSchema())
			.set("callerId", this.getCallerId())
			.set("displayName", this.getDisplayName())
			.build();
	}
}
