/*
 * Wraps one person UUID and converts it to and from an Avro GenericRecord whose only field set
 * here is id; every audit class here nests it under its by field.
 */
package com.quabelor.messaging.schema.audits.v2;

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
@NoArgsConstructor
@Builder
@AllArgsConstructor
public class PersonReference implements XAvroGenericRecord {
	private UUID id;
	public PersonReference(@NonNull PersonReference other) {
		this.id = other.getId();
	}
	

	public PersonReference(@NonNull GenericRecord rec) {
		this.id = getSafeUUIDValue(rec.get("id"));
	}

	@Override
	public GenericRecord getGenericRecord() {
		return new GenericRecordBuilder(getSchema())
			.set("id", getId())
			.build();
	}
}
