/*
 * Wraps a Function snapshot in a revision message and converts it to and from an Avro
 * GenericRecord. RevisionBase handles the id, at, sequence, operation and by metadata. This class
 * adds only the nested record under the "function" key, which it sets on the superclass builder
 * before build().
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

/**
 *
 *   A message containing a snapshot of the state of a <code>Function</code> record or object.
 *
 *   @see com.quabelor.messaging.schema.revisions.RevisionBase
 *   @see Function
 *   @see Operation
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper=true)
public class FunctionRevision extends RevisionBase {

    private static final String FUNCTION_FIELD ="function";

    private Function function;

    @Builder
    public FunctionRevision(
        UUID id,
        Date at,
        Long sequence,
        Operation operation,
        com.quabelor.messaging.schema.revisions.v2.PersonReference by,
        @NonNull Function function
    ) {
        super(id, at, sequence, operation, by);
        this.function = function;
    }

    /**
     * The copy reuses the other revision's Function object, so both revisions share that instance.
     */
    public FunctionRevision(@NonNull FunctionRevision other) {
        super(other);
        this.function = other.getFunction();
    }

    public FunctionRevision(@NonNull GenericRecord record) {
        super(record);
        // The value under "function" must be a GenericRecord, or the cast throws
        // ClassCastException.
        this.function = new Function((GenericRecord) record.get(FUNCTION_FIELD));
    }

    @Override
    public GenericRecord getGenericRecord() {
        // The function must be set first, because the no-arg constructor leaves it null.
        return getGenericRecordBuilder()
            .set(FUNCTION_FIELD, this.getFunction().getGenericRecord())
            .build();
    }
}
