/*
 * Holds the permissions one role grants over another, identified by source and target role UUIDs,
 * as six boolean flags, and maps them to and from an Avro GenericRecord. The record constructor
 * reads each field by name through the shared safe-value helpers, and getGenericRecord writes all
 * eight back under the same names. A new flag must therefore be added to both directions.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

/**
 * Represents permissions that a particular role grants to another role (source/target).
 */

@Builder
@Getter
@Setter
@EqualsAndHashCode
@AllArgsConstructor
public class RoleOnRole implements XAvroGenericRecord {

    /**
     * Avro field names. Each one must name a field of the schema used by getGenericRecord, or
     * building the record fails.
     */
    private static final String SOURCE_ROLE_ID = "sourceRoleId";
    private static final String TARGET_ROLE_ID = "targetRoleId";
    private static final String CAN_ASSIGN_ROLE = "canAssignRole";
    private static final String CAN_EDIT_PERSON = "canEditPerson";
    private static final String CAN_DELETE_PERSON = "canDeletePerson";
    private static final String CAN_VIEW_PERSON = "canViewPerson";
    private static final String CAN_USE_PERSON = "canUsePerson";
    private static final String CAN_MANAGE_SUBSCRIPTIONS = "canManageSubscriptions";

    private UUID sourceRoleId;
    private UUID targetRoleId;
    /**
     * Primitive flags default to false, so a builder call that leaves one out grants nothing for
     * that permission.
     */
    private boolean canAssignRole;
    private boolean canEditPerson;
    private boolean canDeletePerson;
    private boolean canViewPerson;
    private boolean canUsePerson;
    private boolean canManageSubscriptions;

    /**
     * Lombok names the boolean getters isX, so each flag is copied through isCanAssignRole and the
     * other isX getters.
     */
    public RoleOnRole(@NonNull RoleOnRole other) {
        this.sourceRoleId = other.getSourceRoleId();
        this.targetRoleId = other.getTargetRoleId();
        this.canAssignRole = other.isCanAssignRole();
        this.canEditPerson = other.isCanEditPerson();
        this.canDeletePerson = other.isCanDeletePerson();
        this.canViewPerson = other.isCanViewPerson();
        this.canUsePerson = other.isCanUsePerson();
        this.canManageSubscriptions = other.isCanManageSubscriptions();
    }

    /**
     * For example, a record with canViewPerson true and every other flag false gives an instance
     * that grants only viewing of persons from the source role over the target role.
     */
    public RoleOnRole(@NonNull GenericRecord record) {
        this.sourceRoleId = getSafeUUIDValue(record.get(SOURCE_ROLE_ID));
        this.targetRoleId = getSafeUUIDValue(record.get(TARGET_ROLE_ID));
        this.canAssignRole = getSafeBooleanValue(record.get(CAN_ASSIGN_ROLE));
        this.canEditPerson = getSafeBooleanValue(record.get(CAN_EDIT_PERSON));
        this.canDeletePerson = getSafeBooleanValue(record.get(CAN_DELETE_PERSON));
        this.canViewPerson = getSafeBooleanValue(record.get(CAN_VIEW_PERSON));
        this.canUsePerson = getSafeBooleanValue(record.get(CAN_USE_PERSON));
        this.canManageSubscriptions = getSafeBooleanValue(record.get(CAN_MANAGE_SUBSCRIPTIONS));
    }

    /**
     * The UUIDs are set as UUID objects and the flags as booleans autoboxed from the isX getters,
     * in the same order as the constants.
     */
    @Override
    public GenericRecord getGenericRecord() {
        return new GenericRecordBuilder(getSchema())
                .set(SOURCE_ROLE_ID, getSourceRoleId())
                .set(TARGET_ROLE_ID, getTargetRoleId())
                .set(CAN_ASSIGN_ROLE, isCanAssignRole())
                .set(CAN_EDIT_PERSON, isCanEditPerson())
                .set(CAN_DELETE_PERSON, isCanDeletePerson())
                .set(CAN_VIEW_PERSON, isCanViewPerson())
                .set(CAN_USE_PERSON, isCanUsePerson())
                .set(CAN_MANAGE_SUBSCRIPTIONS, isCanManageSubscriptions())
                .build();
    }
}
