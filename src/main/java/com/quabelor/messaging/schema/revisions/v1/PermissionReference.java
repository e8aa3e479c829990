/*
 * A single-field Avro record whose id is a String rather than a UUID. For that reason it
 * implements XAvroGenericRecord directly instead of extending ReferenceBase, and it reads the id
 * with getSafeStringValue.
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

/**
 * Identifies a permission only by its name, which serves as its id.
 */
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@Builder
@AllArgsConstructor
public class PermissionReference implements XAvroGenericRecord {
	private String id;

	public PermissionReference(@NonNull PermissionReference other) {
		this.id = other.getId();
	}

	public PermissionReference(@NonNull GenericRecord rec) {
		this.id = getSafeStringValue(rec.get("id"));
	}

	@Override
	public GenericRecord getGenericRecord() {
		// The value is written under the field name id, which is the same key the GenericRecord
		// constructor reads, so a conversion in both directions gives back the same id.
		return new GenericRecordBuilder(getSchema())
			.set("id", getId())
			.build();
	}
}
