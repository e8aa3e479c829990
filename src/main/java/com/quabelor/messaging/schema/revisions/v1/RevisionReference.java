/*
 * Wraps a revision's UUID as a typed reference; it has no fields of its own, so its state and Avro
 * mapping come from ReferenceBase.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.revisions.ReferenceBase;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;

/**
 * Identifies a revision only by its UUID.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class RevisionReference extends ReferenceBase {
	public RevisionReference(UUID id) {
		super(id);
	}

	/**
	 * Copies only the id; Lombok's null check throws NullPointerException when other is null.
	 */
	public RevisionReference(@NonNull RevisionReference other) {
		super(other.getId());
	}

	public RevisionReference(@NonNull GenericRecord rec) {
		super(rec);
	}
}
