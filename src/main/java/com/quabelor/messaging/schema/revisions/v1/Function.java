/*
 * An id-and-name record for a function, built on NamedRecordBase. Because its simple name matches
 * java.util.function.Function, code that uses both types needs a fully qualified name for one of
 * them.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.revisions.NamedRecordBase;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;

/**
 * A function that roles grant.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class Function extends NamedRecordBase {
	public Function(UUID id, String name) {
		super(id, name);
	}

	public Function(@NonNull Function other) {
		super(other.getId(), other.getName());
	}

	public Function(@NonNull GenericRecord rec) {
		super(rec);
	}
}
