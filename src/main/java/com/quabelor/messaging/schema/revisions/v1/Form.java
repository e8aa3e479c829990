/*
 * An id-and-name record for a form. All its state and Avro conversion sit in NamedRecordBase, and
 * each constructor only forwards values, another Form's fields or a GenericRecord to it.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.revisions.NamedRecordBase;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;

/**
 * A form that events are sent from.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class Form extends NamedRecordBase {
	public Form(UUID id, String name) {
		super(id, name);
	}

	public Form(@NonNull Form other) {
		super(other.getId(), other.getName());
	}

	public Form(@NonNull GenericRecord rec) {
		super(rec);
	}
}
