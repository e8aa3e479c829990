/*
 * Revision entry whose payload is a Device, written under the record field device after the shared
 * fields that RevisionBase reads and writes.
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
@NoArgsConstructor
@AllArgsConstructor
public class DeviceRevision extends RevisionBase {

    private static final String DEVICE_FIELD = "device";

    /**
     * Builder entry point. It hands id, at, sequence, operation and by to the base all-arguments
     * constructor in that order and rejects a null device.
     */
    @Builder
    public DeviceRevision(
            final UUID id,
            final Date at,
            final Long sequence,
            final Operation operation,
            final com.quabelor.messaging.schema.revisions.v2.PersonReference by,
            final @NonNull Device device) {
        super(id, at, sequence, operation, by);
        this.device = device;
    }


    /**
     * The base copy constructor handles the shared fields; the copy then keeps the same Device
     * object that other holds.
     */
    public DeviceRevision(final @NonNull DeviceRevision other) {
        super(other);
        this.device = other.getDevice();
    }

    /**
     * The base constructor reads the shared fields, then the nested device record is cast to
     * GenericRecord and wrapped in a new Device.
     */
    public DeviceRevision(final @NonNull GenericRecord record) {
        super(record);
        this.device = new Device((GenericRecord)record.get(DEVICE_FIELD));
    }

    @Override
    public GenericRecord getGenericRecord() {
        // Adds the nested device record to the base builder, which already holds the shared
        // fields. It dereferences device, so that field must be set before calling this.
        return getGenericRecordBuilder()
                .set(DEVICE_FIELD, getDevice().getGenericRecord())
                .build();
    }

    private Device device;
}
