package com.quabelor.messaging.schema.revisions.v3;

import com.quabelor.messaging.schema.revisions.RevisionBase;
import com.quabelor.messaging.schema.revisions.v2.GroupSupervisor;
import com.quabelor.messaging.schema.revisions.v2.Operation;
import com.quabelor.messaging.schema.revisions.v2.PersonReference;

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
 * A revision (of GroupSupervisor data).
 * 
 * <p>
 * This class wraps the {@link GroupSupervisor} class with more specific meta data related to the revision itself.
 * 
 * @see GroupSupervisor
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class GroupSupervisorRevision extends RevisionBase {

    /**
     * Must equal the field name of the nested record in the Avro schema, or set() fails.
     */
    private static final String GROUP_SUPERVISOR_FIELD = "groupSupervisor";

    /**
     * Sets or gets the GroupSupervisor for this revision.
     * 
     */
    @Getter
    @Setter
    private GroupSupervisor groupSupervisor;

    /**
     * Creates a new GroupSupervisorRevision instance with the specified arguments.
     * 
     * @param id              The globally unique id of the revision
     * @param at              The timestamp for when the revision was made
     * @param sequence        The sequence number (optional)
     * @param operation       The operation for this specific revision
     * @param by              The person responsible for this specific revision (may be null)
     * @param groupSupervisor The GroupSupervisor data for this specific revision
     */
    @Builder
    public GroupSupervisorRevision(UUID id, Date at, Long sequence, Operation operation, PersonReference by,
            @NonNull GroupSupervisor groupSupervisor) {
        // Common revision metadata goes to RevisionBase; groupSupervisor is rejected when null by
        // Lombok's NonNull check.
        super(id, at, sequence, operation, by);
        this.groupSupervisor = groupSupervisor;
    }

    /**
     * Creates a new GroupSupervisorRevision instance from the specified data source.
     * 
     * @param other The GroupSupervisorRevision instance to copy data from
     */
    public GroupSupervisorRevision(@NonNull GroupSupervisorRevision other) {
        super(other);
        // The GroupSupervisor reference is shared, not copied, so later changes show in both
        // instances.
        this.groupSupervisor = other.groupSupervisor;
    }

    /**
     * Creates a new GroupSupervisorRevision instance with the specified generic record as the data source.
     * 
     * @param record The Avro generic record data to use as the data source
     */
    public GroupSupervisorRevision(@NonNull GenericRecord record) {
        super(record);
        // A missing groupSupervisor field is not handled here; the cast value is passed straight
        // to the constructor.
        this.groupSupervisor = new GroupSupervisor((GenericRecord) record.get(GROUP_SUPERVISOR_FIELD));
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public GenericRecord getGenericRecord() {
        // Relies on the base builder already holding the shared fields; a null groupSupervisor,
        // possible after the no-args constructor, throws here.
        return getGenericRecordBuilder().set(GROUP_SUPERVISOR_FIELD, getGroupSupervisor().getGenericRecord()).build();
    }

}
