/*
 * Names an integration by UUID only; all three constructors delegate to ReferenceBase, and
 * equality adds a same-class check to the base comparison.
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.revisions.ReferenceBase;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;

/**
 * Identifies an integration only by its UUID.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class IntegrationReference extends ReferenceBase {
	public IntegrationReference(UUID id) {
		super(id);
	}

	/**
	 * Takes the id from other; Lombok throws NullPointerException when other is null.
	 */
	public IntegrationReference(@NonNull IntegrationReference other) {
		super(other.getId());
	}

	public IntegrationReference(@NonNull GenericRecord rec) {
		super(rec);
	}
}
