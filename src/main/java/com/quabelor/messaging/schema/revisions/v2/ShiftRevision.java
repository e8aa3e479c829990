/*
 * Captures one revision of a Shift: two UUIDs, a timestamp, the PersonReference behind it, the
 * Operation and the Shift itself. It maps to and from an Avro GenericRecord. The record
 * constructor pulls each field by name and builds the nested Shift from its own sub-record.
 * getGenericRecord reverses this, nesting the person and shift records inside the outer one.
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

@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@Deprecated
public class ShiftRevision implements XAvroGenericRecord {

    // Avro
    public ShiftRevision(@NonNull ShiftRevision other) {
        // Shallow copy: at, by and shift are the same objects as in other, so changes to them show
        // through both revisions.
        this.id = other.id;
        this.version = other.version;
        this.at = other.at;
        this.by = other.by;
        this.operation = other.operation;
        this.shift = other.shift;
    }

    // Avro
    public ShiftRevision(@NonNull GenericRecord record) {
        this.id = getSafeUUIDValue(record.get("id"));
        this.version = getSafeUUIDValue(record.get("version"));
        this.at = getSafeDateValue(record.get("at"));
        this.by = getSafeReferenceValue(record.get("by"), PersonReference.class);
        this.operation = getSafeEnumValue(Operation.class, record.get("operation"));
        // Unlike the other fields, the shift entry is cast directly rather than read through a
        // getSafe helper, so a value that is not a GenericRecord fails with a ClassCastException.
        this.shift = new Shift((GenericRecord) record.get("shift"));
    }

    // Avro
    @Override
    public GenericRecord getGenericRecord() {
        // Only by is null-checked here; at and shift are dereferenced directly, so both must be
        // set before serialising or a NullPointerException results.
        return new GenericRecordBuilder(getSchema())
                .set("id", this.getId())
                .set("version", this.getVersion())
                .set("at", this.getAt().getTime())
                .set("by", this.getBy() != null ? this.by.getGenericRecord() : null)
                .set("operation", getGenericEnum(this.getOperation()))
                .set("shift", this.shift.getGenericRecord())
                .build();
    }

    private UUID id;
    private UUID version;
    private Date at;
    private PersonReference by;
    private Operation operation;
    private Shift shift;

}
