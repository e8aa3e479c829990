/*
 * A weekly recurrence: repeat every N weeks on a list of days, with an optional end. The record
 * constructor reads repeatEvery, onDays and end but not frequency. frequency is a final field with
 * an initializer, so it stays WEEKLY and Lombok's setters and all-args constructor skip it.
 * getGenericRecord writes all four fields, turning the enums and the end back into generic Avro
 * values.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.revisions.v2.DayOfWeek;

import java.util.List;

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
public class WeeklyRecurrence implements XAvroGenericRecord {

	private final RecurrenceFrequency frequency = RecurrenceFrequency.WEEKLY;
	private Integer repeatEvery;
	private List<DayOfWeek> onDays;
	private RecurrenceEnd end;

	public WeeklyRecurrence(final WeeklyRecurrence other) {
		this.repeatEvery = other.repeatEvery;
		// Assigns the same list, so this copy and the original share one onDays list.
		this.onDays = other.onDays;
		this.end = other.end;
	}

	public WeeklyRecurrence(final GenericRecord record) {
		this.repeatEvery = getSafeIntValue(record.get("repeatEvery"));
		// Converts the Avro list to DayOfWeek constants.
		this.onDays = getSafeEnumList((List) record.get("onDays"), DayOfWeek.class);
		this.end = getSafeReferenceValue(record.get("end"), RecurrenceEnd.class);
	}

	@Override
	public GenericRecord getGenericRecord() {
		return new GenericRecordBuilder(getSchema())
			.set("frequency", getGenericEnum(getFrequency()))
			.set("repeatEvery", getRepeatEvery())
			.set("onDays", toGenericEnumList(getOnDays()))
			.set("end", getEnd() == null ? null : getEnd().getGenericRecord())
			.build();
	}
}
