/*
 * A reference record for a function that holds only ReferenceBase's UUID. Its constructors take a
 * UUID, copy another FunctionReference's id, or read the id field of a GenericRecord.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.revisions.ReferenceBase;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;

/**
 * Identifies a function only by its UUID.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class FunctionReference extends ReferenceBase {
	public FunctionReference(UUID id) {
		super(id);
	}

	public FunctionReference(@NonNull FunctionReference other) {
		super(other.getId());
	}

	public FunctionReference(@NonNull GenericRecord rec) {
		super(rec);
	}
}
