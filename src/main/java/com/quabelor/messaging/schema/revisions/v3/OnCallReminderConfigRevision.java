/*
 * Wraps an on-call reminder configuration as a revision, on top of the base revision fields (id,
 * time, sequence, operation and author). Instances come from the builder, a copy of another
 * revision or an Avro GenericRecord, and are written back to a record with the config nested under
 * the "onCallReminderConfig" field.
 */
package com.quabelor.messaging.schema.revisions.v3;

import com.quabelor.messaging.schema.revisions.RevisionBase;
import com.quabelor.messaging.schema.revisions.v2.OnCallReminderConfig;
import com.quabelor.messaging.schema.revisions.v2.Operation;
import com.quabelor.messaging.schema.revisions.v2.PersonReference;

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

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class OnCallReminderConfigRevision extends RevisionBase {
	private OnCallReminderConfig onCallReminderConfig;
	
	static public OnCallReminderConfigRevisionBuilder builder() {
		return new OnCallReminderConfigRevisionBuilder();
	}

	@Builder
	public OnCallReminderConfigRevision(
			UUID id,
			Date at,
			Long sequence,
			Operation operation,
			PersonReference by,
			@NonNull OnCallReminderConfig onCallReminderConfig) {
		super(id, at, sequence, operation, by);
		this.onCallReminderConfig = onCallReminderConfig;
	}
	
	/**
	 * Copies the base fields through the parent and shares the same config object with the
	 * original rather than cloning it.
	 */
	public OnCallReminderConfigRevision(@NonNull OnCallReminderConfigRevision other) {
		super(other);
		this.onCallReminderConfig = other.getOnCallReminderConfig();
	}
	
	/**
	 * The reading constructor and getGenericRecord both use this key, which keeps the two in step.
	 */
	private static final String ON_CALL_REMINDER_CONFIG_FIELD = "onCallReminderConfig";
	public OnCallReminderConfigRevision(@NonNull GenericRecord record) {
		super(record);
		// The field must hold a nested record; any other value type fails this cast with
		// ClassCastException.
		onCallReminderConfig = new OnCallReminderConfig(((GenericRecord)record.get(ON_CALL_REMINDER_CONFIG_FIELD)));
	}

	@Override
	public GenericRecord getGenericRecord() {
		// Throws NullPointerException when the config is null, as it is after the no-argument
		// constructor.
		return getGenericRecordBuilder()
				.set(ON_CALL_REMINDER_CONFIG_FIELD, getOnCallReminderConfig().getGenericRecord())
				.build();
	}

}
