package com.quabelor.messaging.schema.revisions.v3;

import com.quabelor.messaging.schema.revisions.RevisionBase;
import com.quabelor.messaging.schema.revisions.v2.Group;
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
 * A revision (of Group data).
 * 
 * <p>
 * This class wraps the {@link Group} class with more specific meta data related to the revision itself.
 * 
 * @see Group
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class GroupRevision extends RevisionBase {

    /**
     * Key of the nested record in the Avro schema; id, at, sequence, operation and by are handled
     * by RevisionBase.
     */
    private static final String GROUP_FIELD = "group";

    /**
     * Sets or gets the Group for this revision.
     */
    @Getter
    @Setter
    private Group group;

    /**
     * Creates a new GroupRevision instance with the specified arguments.
     * 
     * @param id        The globally unique id of the revision
     * @param at        The timestamp for when the revision was made
     * @param sequence  The sequence number (optional)
     * @param operation The operation for this specific revision
     * @param by        The person responsible for this specific revision (may be null)
     * @param group     The Group data for this specific revision
     */
    @Builder
    public GroupRevision(UUID id, Date at, Long sequence, Operation operation, PersonReference by, @NonNull Group group) {
        // The superclass fills the shared revision fields first; group is the only field this
        // class adds.
        super(id, at, sequence, operation, by);
        this.group = group;
    }

    /**
     * Creates a new GroupRevision instance from the specified data source.
     * 
     * @param other The GroupRevision instance to copy data from
     */
    public GroupRevision(@NonNull GroupRevision other) {
        super(other);
        // Shares the same Group instance with the source rather than cloning it.
        this.group = other.group;
    }

    /**
     * Creates a new GroupRevision instance with the specified generic record as the data source.
     * 
     * @param record The Avro generic record data to use as the data source
     */
    public GroupRevision(@NonNull GenericRecord record) {
        super(record);
        // The group field must be present in the record; it is cast and wrapped without a null
        // check.
        this.group = new Group((GenericRecord) record.get(GROUP_FIELD));
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public GenericRecord getGenericRecord() {
        // Extends the builder prepared by RevisionBase with the group; throws if group is null,
        // which the no-args constructor allows.
        return getGenericRecordBuilder().set(GROUP_FIELD, getGroup().getGenericRecord()).build();
    }

}
