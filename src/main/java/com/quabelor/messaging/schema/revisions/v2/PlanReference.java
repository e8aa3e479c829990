/*
 * Refers to a plan by UUID alone; it adds no fields, so what it stores and how it maps to Avro
 * come from ReferenceBase.
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.revisions.ReferenceBase;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;

/**
 * Identifies a plan only by its UUID.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class PlanReference extends ReferenceBase {
	public PlanReference(UUID id) {
		super(id);
	}

	/**
	 * Copies the id; a null argument throws NullPointerException.
	 */
	public PlanReference(@NonNull PlanReference other) {
		super(other.getId());
	}

	public PlanReference(@NonNull GenericRecord rec) {
		super(rec);
	}
}
