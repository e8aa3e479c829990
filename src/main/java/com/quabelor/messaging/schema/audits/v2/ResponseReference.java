/*
 * Wraps one response UUID and converts it to and from an Avro GenericRecord carrying only id, for
 * nesting under the response field of ResponseReceivedAudit.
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

@Getter
@Setter
@Builder
@AllArgsConstructor
public class ResponseReference implements XAvroGenericRecord {
	private UUID id;
	public ResponseReference(@NonNull ResponseReference other) {
		this.id = other.getId();
	}
	

	public ResponseReference(@NonNull GenericRecord rec) {
		this.id = getSafeUUIDValue(rec.get("id"));
	}

	@Override
	public GenericRecord getGenericRecord() {
		return new GenericRecordBuilder(getSchema())
			.set("id", getId())
			.build();
	}
}
