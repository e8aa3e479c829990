/*
 * Typed reference to a role by UUID; it adds no fields, so its state and Avro mapping are
 * ReferenceBase's.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.revisions.ReferenceBase;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;

/**
 * Identifies a role only by its UUID.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class RoleReference extends ReferenceBase {
	/**
	 * Lombok's equals also checks the class, so a RoleReference does not equal a RevisionReference
	 * that holds the same UUID.
	 */
	public RoleReference(UUID id) {
		super(id);
	}

	public RoleReference(@NonNull RoleReference other) {
		super(other.getId());
	}

	public RoleReference(@NonNull GenericRecord rec) {
		super(rec);
	}
}
