/*
 * Holds one revision of an on-call reminder config: its id, timestamp, author reference, version,
 * operation and the config itself. It converts this to and from an Avro GenericRecord. The record
 * constructor reads each field by name through the XAvroGenericRecord helpers, and
 * getGenericRecord writes the fields back under the same names. The copy constructor assigns the
 * other instance's six field values directly, without building new objects.
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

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
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Deprecated
public class OnCallReminderConfigRevision implements XAvroGenericRecord
{
    /**
     * Avro field names shared by the record constructor and getGenericRecord, so one constant
     * governs both reading and writing that field.
     */
    private final static String ID = "id";
    private final static String AT = "at";
    private final static String BY = "by";
    private final static String VERSION = "version";
    private final static String OPERATION = "operation";
    private final static String ON_CALL_REMINDER_CONFIG = "onCallReminderConfig";

    public OnCallReminderConfigRevision(@NonNull final OnCallReminderConfigRevision other) {
        this.id = other.getId();
        this.at = other.getAt();
        this.by = other.getBy();
        this.version = other.version;
        this.operation = other.operation;
        this.onCallReminderConfig = other.getOnCallReminderConfig();
    }

    public OnCallReminderConfigRevision(@NonNull final GenericRecord record) {
        this.id = getSafeUUIDValue(record.get(ID));
        this.at  = getSafeDateValue(record.get(AT));
        this.by = getSafeReferenceValue(record.get(BY), PersonReference.class);
        this.version = getSafeUUIDValue(record.get(VERSION));
        this.operation = getSafeEnumValue(Operation.class, record.get(OPERATION));
        // Unlike the other fields, this one gets no safe helper: the stored value must be a
        // GenericRecord or the cast throws ClassCastException.
        this.onCallReminderConfig = new OnCallReminderConfig((GenericRecord)record.get(ON_CALL_REMINDER_CONFIG));
    }

    @Override
    public GenericRecord getGenericRecord(){
        // The at and onCallReminderConfig fields are dereferenced without a null check, so both
        // must be set before calling this. The timestamp is written as epoch milliseconds from
        // getTime(), and by becomes null when no author reference is present.
        return new GenericRecordBuilder(getSchema())
                .set(ID, getId())
                .set(AT, getAt().getTime())
                .set(BY, getBy() != null ? getBy().getGenericRecord() : null)
                .set(VERSION, getVersion())
                .set(OPERATION,  getGenericEnum(getOperation()))
                .set(ON_CALL_REMINDER_CONFIG, getOnCallReminderConfig().getGenericRecord())
                .build();
    }

	private UUID id;
	private Date at;
	private PersonReference by;
	private UUID version;
	private Operation operation;
	private OnCallReminderConfig onCallReminderConfig;
}
