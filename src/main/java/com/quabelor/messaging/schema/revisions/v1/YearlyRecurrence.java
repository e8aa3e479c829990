/*
 * A yearly recurrence whose only variable part is an optional end. frequency is a final field with
 * an initializer, fixed to YEARLY. Lombok's setters and all-args constructor leave it out, and the
 * record constructor does not read it. getGenericRecord still writes it as a generic enum next to
 * the end record.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@Builder
public class YearlyRecurrence implements XAvroGenericRecord {

	private final RecurrenceFrequency frequency = RecurrenceFrequency.YEARLY;
	private RecurrenceEnd end;

	public YearlyRecurrence(final YearlyRecurrence other) {
		// Shares the same RecurrenceEnd instance with the original.
		this.end = other.end;
	}

	public YearlyRecurrence(final GenericRecord record) {
		this.end = getSafeReferenceValue(record.get("end"), RecurrenceEnd.class);
	}

	@Override
	public GenericRecord getGenericRecord() {
		return new GenericRecordBuilder(getSchema())
			.set("frequency", getGenericEnum(getFrequency()))
			.set("end", getEnd() == null ? null : getEnd().getGenericRecord())
			.build();
	}
}
