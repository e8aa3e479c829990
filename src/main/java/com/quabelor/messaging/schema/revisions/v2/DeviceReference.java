/*
 * Typed reference to a device by UUID; it adds no fields, so its id and Avro mapping live in
 * ReferenceBase.
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.revisions.ReferenceBase;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;

/**
 * Identifies a device only by its UUID.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class DeviceReference extends ReferenceBase {
	public DeviceReference(UUID id) {
		super(id);
	}

	/**
	 * Copies just the id; a null other throws NullPointerException.
	 */
	public DeviceReference(@NonNull DeviceReference other) {
		super(other.getId());
	}

	public DeviceReference(@NonNull GenericRecord rec) {
		super(rec);
	}
}
