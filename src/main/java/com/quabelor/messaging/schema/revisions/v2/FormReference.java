/*
 * References a form by UUID alone, with each constructor handing off to ReferenceBase; Lombok's
 * equals also checks the class, so it does not equal a GroupReference with the same id.
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.revisions.ReferenceBase;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;

/**
 * Identifies a form only by its UUID.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class FormReference extends ReferenceBase {
	public FormReference(UUID id) {
		super(id);
	}

	/**
	 * Copies the id only; a null other throws NullPointerException.
	 */
	public FormReference(@NonNull FormReference other) {
		super(other.getId());
	}

	public FormReference(@NonNull GenericRecord rec) {
		super(rec);
	}
}
