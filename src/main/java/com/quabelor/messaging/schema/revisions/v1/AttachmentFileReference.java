/*
 * A reference record for an attached file that holds only the UUID kept in ReferenceBase. Its
 * constructors take a UUID, copy another reference's id, or read the id field of a GenericRecord.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.revisions.ReferenceBase;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;

/**
 * Identifies an attached file only by its UUID.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class AttachmentFileReference extends ReferenceBase {
	public AttachmentFileReference(UUID id) {
		super(id);
	}

	public AttachmentFileReference(@NonNull AttachmentFileReference other) {
		super(other.getId());
	}

	public AttachmentFileReference(@NonNull GenericRecord rec) {
		super(rec);
	}
}
