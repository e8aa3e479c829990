/*
 * A role built from an id and name, from a copy, or from an Avro record; every constructor passes
 * its input to NamedRecordBase.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.revisions.NamedRecordBase;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;

/**
 * A role that people hold.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class Role extends NamedRecordBase {
	public Role(UUID id, String name) {
		super(id, name);
	}

	/**
	 * Copies the id and name; a null other throws NullPointerException.
	 */
	public Role(@NonNull Role other) {
		super(other.getId(), other.getName());
	}

	public Role(@NonNull GenericRecord rec) {
		super(rec);
	}
}
