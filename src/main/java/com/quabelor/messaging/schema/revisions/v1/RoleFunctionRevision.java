/*
 * Pairs the common revision fields handled by RevisionBase with one RoleFunction, and serialises
 * the pair as an Avro record that carries the roleFunction field.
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
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class RoleFunctionRevision extends RevisionBase {

    private static final String ROLE_FUNCTION_FIELD = "roleFunction";

    private RoleFunction roleFunction;

    @Builder
    public RoleFunctionRevision(UUID id, Date at, Long sequence, Operation operation,
            com.quabelor.messaging.schema.revisions.v2.PersonReference by, @NonNull RoleFunction roleFunction) {
        super(id, at, sequence, operation, by);
        this.roleFunction = roleFunction;
    }

    public RoleFunctionRevision(@NonNull RoleFunctionRevision other) {
        super(other);
        this.roleFunction = other.getRoleFunction();
    }

    public RoleFunctionRevision(@NonNull GenericRecord record) {
        super(record);
        this.roleFunction = new RoleFunction((GenericRecord) record.get(ROLE_FUNCTION_FIELD));
    }

    /**
     * Starts from the base class builder and adds the nested role function record before building.
     */
    @Override
    public GenericRecord getGenericRecord() {
        return getGenericRecordBuilder()
                .set(ROLE_FUNCTION_FIELD, getRoleFunction().getGenericRecord())
                .build();
    }
}
