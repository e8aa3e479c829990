/*
 * Refers to a group by UUID only; it adds no state, so id handling and Avro conversion are
 * ReferenceBase's.
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.revisions.ReferenceBase;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;

/**
 * Identifies a group only by its UUID.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class GroupReference extends ReferenceBase {
	public GroupReference(UUID id) {
		super(id);
	}

	public GroupReference(@NonNull GroupReference other) {
		super(other.getId());
	}

	/**
	 * Takes an Avro record of a group reference, the type Shift asks getSafeReferenceValue for
	 * when reading its "group" field, and passes it unchanged to ReferenceBase.
	 */
	public GroupReference(@NonNull GenericRecord rec) {
		super(rec);
	}
}
