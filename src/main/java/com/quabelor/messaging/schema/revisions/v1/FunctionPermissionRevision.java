/*
 * Revision carrying a FunctionPermission, with the common revision fields read and written by
 * RevisionBase and the permission stored under "functionPermission". It has no no-args
 * constructor, so it is created by copy, from a record, through the builder or through the
 * one-argument constructor Lombok generates.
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
public class FunctionPermissionRevision extends RevisionBase
{
    private static final String FUNCTION_PERMISSION_FIELD = "functionPermission";

    private FunctionPermission functionPermission;

    public FunctionPermissionRevision(@NonNull FunctionPermissionRevision other)
    {
        super(other);
        // Shares the other's FunctionPermission object instead of copying it.
        this.functionPermission = other.getFunctionPermission();
    }

    public FunctionPermissionRevision(@NonNull GenericRecord record)
    {
        super(record);
        // The nested record is cast and wrapped in a new FunctionPermission, which reads function
        // and permissions from it.
        this.functionPermission = new FunctionPermission((GenericRecord) record.get(FUNCTION_PERMISSION_FIELD));
    }

    @Override
    public GenericRecord getGenericRecord()
    {
        return getGenericRecordBuilder()
                .set(FUNCTION_PERMISSION_FIELD, getFunctionPermission().getGenericRecord())
                .build();
    }

    @Builder
    @SuppressWarnings("unused")
    public FunctionPermissionRevision(
            UUID id, Date at, Long sequence, Operation operation,
            com.quabelor.messaging.schema.revisions.v2.PersonReference by, @NonNull FunctionPermission functionPermission)
    {
        super(id, at, sequence, operation, by);
        this.functionPermission = functionPermission;
    }
}
