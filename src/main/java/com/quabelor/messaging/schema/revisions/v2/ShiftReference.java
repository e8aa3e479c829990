/*
 * Refers to a shift by UUID alone, with no fields of its own; each constructor hands its argument
 * or the copied id to ReferenceBase.
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.revisions.ReferenceBase;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;

/**
 * Identifies a shift only by its UUID.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class ShiftReference extends ReferenceBase {
	public ShiftReference(UUID id) {
		super(id);
	}

	/**
	 * Copies the id; a null other throws NullPointerException.
	 */
	public ShiftReference(@NonNull ShiftReference other) {
		super(other.getId());
	}

	public ShiftReference(@NonNull GenericRecord rec) {
		super(rec);
	}
}
