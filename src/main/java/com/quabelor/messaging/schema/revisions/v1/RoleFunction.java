/*
 * Links one role reference to a list of function references and converts both to and from an Avro
 * GenericRecord, with each reference nested as its own record. getIds flattens the functions into
 * their id strings.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

/**
 * Represents role to functions mapping.
 */

@Builder
@Getter
@Setter
@EqualsAndHashCode
@AllArgsConstructor
public class RoleFunction implements XAvroGenericRecord {

    private static final String ROLE = "role";
    private static final String FUNCTIONS = "functions";

    private RoleReference role;
    private List<FunctionReference> functions;

    /**
     * The copy shares the same role object and the same list as other, so adding to or removing
     * from that list is seen by both instances.
     */
    public RoleFunction(@NonNull RoleFunction other) {
        this.role = other.getRole();
        this.functions = other.getFunctions();
    }

    /**
     * The functions field is cast to a list of GenericRecord, and toXAvroGenericRecordsList
     * rebuilds each element as a FunctionReference.
     */
    public RoleFunction(@NonNull GenericRecord record) {
        this.role = getSafeReferenceValue(record.get(ROLE), RoleReference.class);
        this.functions = toXAvroGenericRecordsList((List<GenericRecord>) record.get(FUNCTIONS), FunctionReference.class);
    }

    /**
     * A null role or a null function list is written as a null field instead of being
     * dereferenced.
     */
    @Override
    public GenericRecord getGenericRecord() {
        return new GenericRecordBuilder(getSchema())
                .set(ROLE, getRole() == null ? null : getRole().getGenericRecord())
                .set(FUNCTIONS, getFunctions() == null ? null : toGenericRecordsList(getFunctions()))
                .build();
    }

    /**
     * Returns an empty list when functions is null. Otherwise each reference's UUID becomes its
     * string in list order, so every id must be non-null. For example, two functions give two
     * strings.
     */
    public List<String> getIds() {
        if (getFunctions() == null) {
            return Collections.emptyList();
        }

        return getFunctions().stream()
                .map(FunctionReference::getId)
                .map(UUID::toString)
                .collect(Collectors.toList());
    }
}
