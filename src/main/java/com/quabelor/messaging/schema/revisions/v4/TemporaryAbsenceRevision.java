/*
 * One revision of a member's temporary absence between a start and an end date, with an optional
 * replacement and group. The revision's id, time, sequence, operation and author are passed to
 * RevisionBase. It can be built from values, copied, or read from an Avro record, and
 * getGenericRecord extends the builder from RevisionBase with this class's six fields.
 */
package com.quabelor.messaging.schema.revisions.v4;

import com.quabelor.messaging.schema.revisions.RevisionBase;
import com.quabelor.messaging.schema.revisions.v2.Operation;
import com.quabelor.messaging.schema.revisions.v2.PersonReference;

import java.util.Date;
import java.util.UUID;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

/**
 * A revision of a group member's temporary absence, with the member who replaces them.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class TemporaryAbsenceRevision extends RevisionBase {
	private UUID memberId;
	private UUID temporaryAbsenceId;
	private Date startDate;
	private Date endDate;
	private UUID replacementId;
	private UUID groupId;

	/**
	 * Lombok's builder calls this constructor; memberId, temporaryAbsenceId, startDate and endDate
	 * are null-checked and throw NullPointerException when missing, while replacementId and
	 * groupId may be null.
	 */
	@Builder
	public TemporaryAbsenceRevision(UUID id, Date at, Long sequence, Operation operation, PersonReference by, @NonNull UUID memberId, @NonNull UUID temporaryAbsenceId, @NonNull Date startDate, @NonNull Date endDate, UUID replacementId, UUID groupId) {
		super(id, at, sequence, operation, by);
		this.memberId = memberId;
		this.temporaryAbsenceId = temporaryAbsenceId;
		this.startDate = startDate;
		this.endDate = endDate;
		this.replacementId = replacementId;
		this.groupId = groupId;
	}

	/**
	 * Passes other to RevisionBase's copy constructor, then copies this class's fields; the Date
	 * objects are shared, not cloned.
	 */
	public TemporaryAbsenceRevision(@NonNull TemporaryAbsenceRevision other) {
		super(other);
		this.memberId = other.getMemberId();
		this.temporaryAbsenceId = other.getTemporaryAbsenceId();
		this.startDate = other.getStartDate();
		this.endDate = other.getEndDate();
		this.replacementId = other.getReplacementId();
		this.groupId = other.getGroupId();
	}

	public TemporaryAbsenceRevision(@NonNull GenericRecord rec) {
		super(rec);
		this.memberId = getSafeUUIDValue(rec.get("memberId"));
		this.temporaryAbsenceId = getSafeUUIDValue(rec.get("temporaryAbsenceId"));
		this.startDate = getSafeDateValue(rec.get("startDate"));
		this.endDate = getSafeDateValue(rec.get("endDate"));
		this.replacementId = getSafeUUIDValue(rec.get("replacementId"));
		this.groupId = getSafeUUIDValue(rec.get("groupId"));
	}

	@Override
	public GenericRecord getGenericRecord() {
		// Dates are written as epoch milliseconds with no null guard, so a null startDate or
		// endDate, which the setters allow, throws NullPointerException.
		return getGenericRecordBuilder()
			.set("memberId", getMemberId())
			.set("temporaryAbsenceId", getTemporaryAbsenceId())
			.set("startDate", getStartDate().getTime())
			.set("endDate", getEndDate().getTime())
			.set("replacementId", getReplacementId())
			.set("groupId", getGroupId())
			.build();
	}
}
