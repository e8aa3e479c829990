package com.quabelor.messaging.schema.revisions.v3;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

/**
 * Identifies an SMS template only by its UUID.
 */
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@Builder
@AllArgsConstructor
public class SmsTemplateReference implements XAvroGenericRecord {
	private UUID id;

	public SmsTemplateReference(@NonNull SmsTemplateReference other) {
		this.id = other.getId();
	}

	public SmsTemplateReference(@NonNull GenericRecord rec) {
		this.id = getSafeUUIDValue(rec.get("id"));
	}

	@Override
	public GenericRecord getGenericRecord() {
		return new GenericRecordBuilder(getSchema())
			.set("id", getId())
			.build();
	}
}
