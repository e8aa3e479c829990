/*
 * An id-and-name record for a holiday whose fields and Avro conversion come from NamedRecordBase.
 * Its constructors forward values, another Holiday's fields or a GenericRecord to the base.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.revisions.NamedRecordBase;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;

/**
 * An organization holiday.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class Holiday extends NamedRecordBase {
	public Holiday(UUID id, String name) {
		super(id, name);
	}

	public Holiday(@NonNull Holiday other) {
		super(other.getId(), other.getName());
	}

	public Holiday(@NonNull GenericRecord rec) {
		super(rec);
	}
}
