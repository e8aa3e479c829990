/*
 * A reference record for a notification that holds only ReferenceBase's UUID. This v1 type is a
 * different class from the v2 NotificationReference that Response uses, although both identify a
 * notification.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.revisions.ReferenceBase;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;

/**
 * Identifies a notification only by its UUID.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class NotificationReference extends ReferenceBase {
	public NotificationReference(UUID id) {
		super(id);
	}

	public NotificationReference(@NonNull NotificationReference other) {
		super(other.getId());
	}

	public NotificationReference(@NonNull GenericRecord rec) {
		super(rec);
	}
}
