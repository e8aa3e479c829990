/*
 * Wraps a role-on-role value in the revision envelope that RevisionBase carries: id, timestamp,
 * sequence, operation and author. It converts to and from an Avro GenericRecord. Reading and
 * writing both use the same "roleOnRole" key, so they stay symmetric.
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
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
public class RoleOnRoleRevision extends RevisionBase {
    private static final String ROLE_ON_ROLE_FIELD = "roleOnRole";

    private RoleOnRole roleOnRole;

    @Builder
    public RoleOnRoleRevision(UUID id, Date at, Long sequence, Operation operation,
            com.quabelor.messaging.schema.revisions.v2.PersonReference by, @NonNull RoleOnRole roleOnRole) {
        super(id, at, sequence, operation, by);
        this.roleOnRole = roleOnRole;
    }

    /**
     * The copy shares the source's RoleOnRole instance rather than cloning it.
     */
    public RoleOnRoleRevision(@NonNull RoleOnRoleRevision other) {
        super(other);
        this.roleOnRole = other.getRoleOnRole();
    }

    public RoleOnRoleRevision(@NonNull GenericRecord record) {
        super(record);

        this.roleOnRole = new RoleOnRole((GenericRecord) record.get(ROLE_ON_ROLE_FIELD));
    }

    /**
     * Takes the envelope fields from the base builder and adds the nested role-on-role record.
     * Throws NullPointerException if roleOnRole has been set to null through the setter or the
     * all-args constructor.
     */
    public GenericRecord getGenericRecord() {
        return getGenericRecordBuilder()
                .set(ROLE_ON_ROLE_FIELD, getRoleOnRole().getGenericRecord())
                .build();
    }
}
