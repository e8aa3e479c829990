/*
 * Refers to a site by UUID; equality is ReferenceBase's plus a same-class check, so it differs
 * from a ShiftReference holding an equal id.
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.revisions.ReferenceBase;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;

/**
 * Identifies a site only by its UUID.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class SiteReference extends ReferenceBase {
	public SiteReference(UUID id) {
		super(id);
	}

	/**
	 * Copies only the id from other; null throws NullPointerException.
	 */
	public SiteReference(@NonNull SiteReference other) {
		super(other.getId());
	}

	public SiteReference(@NonNull GenericRecord rec) {
		super(rec);
	}
}
