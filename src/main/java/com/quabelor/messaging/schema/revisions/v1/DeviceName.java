/*
 * An id-and-name record whose fields and Avro conversion all come from NamedRecordBase. Its
 * constructors build it from values, copy another DeviceName, or read id and name from a
 * GenericRecord.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.revisions.NamedRecordBase;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;

/**
 * A device name that people choose devices by.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class DeviceName extends NamedRecordBase {
	public DeviceName(UUID id, String name) {
		super(id, name);
	}

	public DeviceName(@NonNull DeviceName other) {
		super(other.getId(), other.getName());
	}

	public DeviceName(@NonNull GenericRecord rec) {
		super(rec);
	}
}
