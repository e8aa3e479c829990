/*
 * Refers to a person by UUID; TemporaryAbsenceRevision passes one as "by" to RevisionBase, and
 * every constructor here goes to ReferenceBase.
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.revisions.ReferenceBase;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;

/**
 * Identifies a person only by its UUID.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class PersonReference extends ReferenceBase {
	public PersonReference(UUID id) {
		super(id);
	}

	/**
	 * Copies the id only; a null other throws NullPointerException.
	 */
	public PersonReference(@NonNull PersonReference other) {
		super(other.getId());
	}

	public PersonReference(@NonNull GenericRecord rec) {
		super(rec);
	}
}
