/*
 * Models on-call reminder settings: an enabled flag, start and end notification flags, device
 * references, a list of reminder offsets and a rotation position. The GenericRecord constructor
 * and getGenericRecord convert between this object and an Avro record, and both use the shared key
 * constants so field names match on read and write. A null rotation position becomes ALL in both
 * directions.
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.List;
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

@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
public class OnCallReminderConfig implements XAvroGenericRecord {
    /**
     * These are the key names shared by the reading constructor and getGenericRecord. As static
     * fields they are left out of Lombok's builder and equality.
     */
    private static final String ID = "id";
    private static final String PERSON = "person";
    private static final String ENABLED = "enabled";
    private static final String NOTIFY_START = "notifyStart";
    private static final String NOTIFY_END = "notifyEnd";
    private static final String CONFIGURED_DEVICE_IDS = "configuredDeviceIds";
    private static final String REMIND_TIMES_BEFORE_SHIFT_START_IN_MINUTES = "remindTimesBeforeShiftStartInMinutes";
    private static final String ROTATION_POSITION = "rotationPosition";
    private UUID id;
    private PersonReference person;
    private boolean enabled;
    private boolean notifyStart;
    private boolean notifyEnd;
    private List<DeviceReference> configuredDeviceIds;
    private List<Integer> remindTimesBeforeShiftStartInMinutes;
    private OnCallReminderConfigRotationPosition rotationPosition;

    /**
     * Makes a shallow copy: both lists and the person reference are shared with other, so adding
     * to a list through one object shows in the other.
     */
    public OnCallReminderConfig(@NonNull OnCallReminderConfig other) {

        this.id = other.getId();
        this.person = other.getPerson();
        this.enabled = other.isEnabled();
        this.notifyStart = other.isNotifyStart();
        this.notifyEnd = other.isNotifyEnd();
        this.configuredDeviceIds = other.getConfiguredDeviceIds();
        this.remindTimesBeforeShiftStartInMinutes = other.getRemindTimesBeforeShiftStartInMinutes();
        this.rotationPosition = other.rotationPosition;
    }

    public OnCallReminderConfig(@NonNull GenericRecord record) {
        this.id = getSafeUUIDValue(record.get(ID));
        this.person = getSafeReferenceValue(record.get(PERSON), PersonReference.class);
        this.enabled = getSafeBooleanValue(record.get(ENABLED), false);
        this.notifyStart = getSafeBooleanValue(record.get(NOTIFY_START), false);
        this.notifyEnd = getSafeBooleanValue(record.get(NOTIFY_END), false);
        this.configuredDeviceIds = toXAvroGenericRecordsList((List<GenericRecord>) record.get(CONFIGURED_DEVICE_IDS), DeviceReference.class);
        // The Avro list is stored as is, and the cast is unchecked, so an element that is not an
        // Integer fails only when it is read as one.
        this.remindTimesBeforeShiftStartInMinutes = (List<Integer>) record.get(REMIND_TIMES_BEFORE_SHIFT_START_IN_MINUTES);
        // Goes through the helper below so that a null value becomes ALL instead of being passed
        // to getSafeEnumValue.
        this.rotationPosition = safeGetRotationPosition(record);
    }

    // Records written without a rotation position apply to every position
    private OnCallReminderConfigRotationPosition safeGetRotationPosition(@NonNull GenericRecord record) {
        return record.get(ROTATION_POSITION) == null
                ? OnCallReminderConfigRotationPosition.ALL
                : getSafeEnumValue(OnCallReminderConfigRotationPosition.class, record.get(ROTATION_POSITION));
    }

    @Override
    public GenericRecord getGenericRecord() {
        // A null rotationPosition is written as ALL, matching the read side. An object built
        // through the no-arg constructor therefore comes back from its own record holding ALL, not
        // null. A null person is written as null.
        return new GenericRecordBuilder(getSchema())
                .set(ID, this.getId())
                .set(PERSON, this.getPerson() == null ? null : this.getPerson().getGenericRecord())
                .set(ENABLED, this.isEnabled())
                .set(NOTIFY_START, this.isNotifyStart())
                .set(NOTIFY_END, this.isNotifyEnd())
                .set(CONFIGURED_DEVICE_IDS, toGenericRecordsList(this.getConfiguredDeviceIds()))
                .set(REMIND_TIMES_BEFORE_SHIFT_START_IN_MINUTES, this.getRemindTimesBeforeShiftStartInMinutes())
                .set(ROTATION_POSITION, getGenericEnum(rotationPosition == null
                        ? OnCallReminderConfigRotationPosition.ALL
                        : rotationPosition))
                .build();
    }
}
