/*
 * Pairs a function reference with a list of permission references and converts them to and from an
 * Avro record under the "function" and "permissions" names. getIds flattens the permissions into
 * their id strings.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@Getter
@Setter
@EqualsAndHashCode
@AllArgsConstructor
@Builder
public class FunctionPermission implements XAvroGenericRecord
{
    private static final String FUNCTION = "function";
    private static final String PERMISSIONS = "permissions";

    private FunctionReference function;
    private List<PermissionReference> permissions;

    /**
     * Shallow copy: the new object shares the same FunctionReference and the same permissions list
     * as the other.
     */
    public FunctionPermission(@NonNull FunctionPermission other)
    {
        this.function = other.getFunction();
        this.permissions = other.getPermissions();
    }

    public FunctionPermission(@NonNull GenericRecord record)
    {
        this.function = getSafeReferenceValue(record.get(FUNCTION), FunctionReference.class);
        this.permissions = toXAvroGenericRecordsList(
                (List) record.get(PERMISSIONS),
                PermissionReference.class);
    }

    @Override
    public GenericRecord getGenericRecord()
    {
        // Both fields are null-checked before conversion, so absent values are written as null
        // instead of being converted.
        return new GenericRecordBuilder(getSchema())
                .set(FUNCTION, getFunction() == null ? null : getFunction().getGenericRecord())
                .set(PERMISSIONS, getPermissions() == null ? null : toGenericRecordsList(getPermissions()))
                .build();
    }

    /**
     * Returns the permission ids in list order with duplicates kept, and an unmodifiable empty
     * list when permissions is null. For example, permissions with ids a and b give [a, b].
     */
    public List<String> getIds()
    {
        if (this.permissions == null)
        {
            return Collections.emptyList();
        }

        return this.permissions
                .stream()
                .map(PermissionReference::getId)
                .collect(Collectors.toList());
    }
}
