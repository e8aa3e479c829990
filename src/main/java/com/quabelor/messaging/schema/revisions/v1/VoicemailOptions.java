/*
 * Holds three optional voicemail settings, every, leave and retry, any of which may be null. It
 * can be built field by field, copied from another instance, or read from an Avro record.
 * getGenericRecord writes the fields back under the same names the record constructor reads, so a
 * record survives a round trip only if those names stay in step.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@Builder
public class VoicemailOptions implements XAvroGenericRecord {

	private Integer every;
	private String leave;
	private Integer retry;

	public VoicemailOptions(@NonNull final VoicemailOptions other) {
		this.every = other.getEvery();
		this.leave = other.getLeave();
		this.retry = other.getRetry();
	}

	public VoicemailOptions(@NonNull final GenericRecord record) {
		// Reads go through the getSafe helpers instead of casting the raw Avro value directly.
		this.every = getSafeIntValue(record.get("every"));
		this.leave = getSafeStringValue(record.get("leave"));
		this.retry = getSafeIntValue(record.get("retry"));
	}

	@Override
	public GenericRecord getGenericRecord() {
		// Null values are passed straight to the builder, so the schema must allow null for each
		// field.
		return new GenericRecordBuilder(getSchema())
			.set("every", getEvery())
			.set("leave", getLeave())
			.set("retry", getRetry())
			.build();
	}
}
