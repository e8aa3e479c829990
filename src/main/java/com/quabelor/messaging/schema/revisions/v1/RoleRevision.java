/*
 * Pairs RevisionBase's revision metadata with a single Role, which it reads from and writes to the
 * "role" field of an Avro GenericRecord.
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
public class RoleRevision extends RevisionBase {
    private static final String ROLE_FIELD = "role";

    private Role role;

    @Builder
    public RoleRevision(UUID id, Date at, Long sequence, Operation operation,
            com.quabelor.messaging.schema.revisions.v2.PersonReference by, @NonNull Role role) {
        super(id, at, sequence, operation, by);
        this.role = role;
    }

    /**
     * Copies the base fields and shares the same Role object with the source.
     */
    public RoleRevision(@NonNull RoleRevision other) {
        super(other);
        this.role = other.getRole();
    }

    public RoleRevision(@NonNull GenericRecord record) {
        super(record);

        this.role = new Role((GenericRecord) record.get(ROLE_FIELD));
    }

    /**
     * Role must be set first. The no-args constructor and the setter can leave it null, and
     * getRole().getGenericRecord() then throws NullPointerException.
     */
    public GenericRecord getGenericRecord() {
        return getGenericRecordBuilder()
                .set(ROLE_FIELD, getRole().getGenericRecord())
                .build();
    }
}
