/*
 * A reference record for an organization holiday that holds only the UUID in ReferenceBase. Its
 * constructors take a UUID, copy another OrgHolidayReference's id, or read the id field of a
 * GenericRecord.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.revisions.ReferenceBase;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;

/**
 * Identifies an organization holiday only by its UUID.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class OrgHolidayReference extends ReferenceBase {
	public OrgHolidayReference(UUID id) {
		super(id);
	}

	public OrgHolidayReference(@NonNull OrgHolidayReference other) {
		super(other.getId());
	}

	public OrgHolidayReference(@NonNull GenericRecord rec) {
		super(rec);
	}
}
