/*
 * Revision entry whose payload is a DeviceName, stored under the record field deviceName alongside
 * the shared fields that RevisionBase handles.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.revisions.RevisionBase;
import com.quabelor.messaging.schema.revisions.v2.Operation;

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
@AllArgsConstructor
@NoArgsConstructor
public class DeviceNameRevision extends RevisionBase {

    private static final String DEVICE_NAME_FIELD = "deviceName";

    /**
     * Builder entry point. It forwards the shared fields to the RevisionBase all-arguments
     * constructor in that class's field order and rejects a null deviceName.
     */
    @Builder
    public DeviceNameRevision(
            final UUID id,
            final Date at,
            final Long sequence,
            final Operation operation,
            final com.quabelor.messaging.schema.revisions.v2.PersonReference by,
            final @NonNull DeviceName deviceName) {
        super(id, at, sequence, operation, by);
        this.deviceName = deviceName;
    }

    /**
     * Copies the shared fields through the base copy constructor, then keeps the same DeviceName
     * object that other holds.
     */
    public DeviceNameRevision(final @NonNull DeviceNameRevision other) {
        super(other);
        this.deviceName = other.getDeviceName();
    }

    /**
     * RevisionBase reads the shared fields first; the nested deviceName record is then cast and
     * wrapped in a new DeviceName.
     */
    public DeviceNameRevision(final @NonNull GenericRecord record) {
        super(record);
        this.deviceName = new DeviceName((GenericRecord)record.get(DEVICE_NAME_FIELD));
    }


    @Override
    public GenericRecord getGenericRecord() {
        // Starts from the base builder, which already holds the shared fields, and adds the nested
        // deviceName record. It dereferences deviceName, so that field must be set.
        return getGenericRecordBuilder()
                .set(DEVICE_NAME_FIELD, getDeviceName().getGenericRecord())
                .build();
    }

    private DeviceName deviceName;
}
