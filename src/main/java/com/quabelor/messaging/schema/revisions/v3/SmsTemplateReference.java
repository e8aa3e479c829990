/*
 * Refers to an SMS template by UUID only; it has no fields of its own, so storage and Avro mapping
 * are ReferenceBase's.
 */
package com.quabelor.messaging.schema.revisions.v3;

import com.quabelor.messaging.schema.revisions.ReferenceBase;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;

/**
 * Identifies an SMS template only by its UUID.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class SmsTemplateReference extends ReferenceBase {
	public SmsTemplateReference(UUID id) {
		super(id);
	}

	/**
	 * Copies just the id; Lombok rejects a null other with NullPointerException.
	 */
	public SmsTemplateReference(@NonNull SmsTemplateReference other) {
		super(other.getId());
	}

	public SmsTemplateReference(@NonNull GenericRecord rec) {
		super(rec);
	}
}
