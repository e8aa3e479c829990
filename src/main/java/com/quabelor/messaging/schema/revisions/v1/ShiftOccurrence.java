/*
 * Deprecated value for one dated occurrence of a shift, mapped to and from an Avro GenericRecord.
 * It holds an id, a source shift revision id, a shift reference, and start and end instants. The
 * field keys live in constants shared by the record constructor and getGenericRecord. Dates are
 * written as epoch milliseconds and read back through getSafeDateValue.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.revisions.v2.ShiftReference;

import java.util.Date;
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

@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Deprecated
public class ShiftOccurrence implements XAvroGenericRecord {
	private static final String ID_FIELD = "id";
	private static final String SHIFT_REVISION_ID_FIELD = "shiftRevisionId";
	private static final String SHIFT_FIELD = "shift";
	private static final String START_FIELD = "start";
	private static final String END_FIELD = "end";

	private UUID id;

	private UUID shiftRevisionId;

	private ShiftReference shift;

	private Date start;

	private Date end;

	/**
	 * Shallow copy: the Date and ShiftReference objects are shared with the source, so calling
	 * setTime on one start also changes the other.
	 */
	public ShiftOccurrence(@NonNull ShiftOccurrence other) {
		this.id = other.id;
		this.shiftRevisionId = other.shiftRevisionId;
		this.shift = other.shift;
		this.start = other.start;
		this.end = other.end;
	}

	public ShiftOccurrence(@NonNull GenericRecord record) {
		this.id = getSafeUUIDValue(record.get(ID_FIELD));
		this.shiftRevisionId = getSafeUUIDValue(record.get(SHIFT_REVISION_ID_FIELD));
		this.shift = getSafeReferenceValue(record.get(SHIFT_FIELD), ShiftReference.class);
		this.start = getSafeDateValue(record.get(START_FIELD));
		this.end = getSafeDateValue(record.get(END_FIELD));
	}

	/**
	 * A null shift is written as null, but start and end must be non-null because getTime() is
	 * called on them. For example, a start one second after the epoch is written as 1000.
	 */
	@Override
	public GenericRecord getGenericRecord() {
		return new GenericRecordBuilder(getSchema())
			.set(ID_FIELD, this.getId())
			.set(SHIFT_REVISION_ID_FIELD, this.getShiftRevisionId())
			.set(SHIFT_FIELD, this.getShift() == null ? null : this.getShift().getGenericRecord())
			.set(START_FIELD, this.getStart().getTime())
			.set(END_FIELD, this.getEnd().getTime())
			.build();
	}

}
