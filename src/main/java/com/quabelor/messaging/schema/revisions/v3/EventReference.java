/*
 * Refers to an event by UUID; EventAnnotation holds one, and every constructor delegates to
 * ReferenceBase.
 */
package com.quabelor.messaging.schema.revisions.v3;

import com.quabelor.messaging.schema.revisions.ReferenceBase;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;

/**
 * Identifies an event only by its UUID.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class EventReference extends ReferenceBase {
	public EventReference(UUID id) {
		super(id);
	}

	/**
	 * Copies only the id; a null other throws NullPointerException.
	 */
	public EventReference(@NonNull EventReference other) {
		super(other.getId());
	}

	public EventReference(@NonNull GenericRecord rec) {
		super(rec);
	}
}
