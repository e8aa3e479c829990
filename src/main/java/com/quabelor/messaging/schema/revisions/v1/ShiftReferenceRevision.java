/*
 * Holds an id plus references to a group and a revision, and converts them to and from an Avro
 * GenericRecord. The GenericRecord constructor reads the three fields by name through the
 * interface's helper methods, and getGenericRecord writes them back under the same names, so the
 * two must stay in step.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.revisions.v2.GroupReference;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@Getter
@Setter
@EqualsAndHashCode
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ShiftReferenceRevision
    implements XAvroGenericRecord
{
    private UUID id;
    private GroupReference group;
    private RevisionReference revision;
    /**
     * Copies field references only, so the copy shares the same group and revision objects as the
     * original.
     */
    public ShiftReferenceRevision(@NonNull ShiftReferenceRevision other)
    {
        
        this.id = other.id;
        this.group = other.group;
        this.revision = other.revision;
    }

    public ShiftReferenceRevision(@NonNull GenericRecord record)
    {
        this.id = getSafeUUIDValue(record.get("id"));
        this.group = getSafeReferenceValue(record.get("group"), GroupReference.class);
        this.revision = getSafeReferenceValue(record.get("revision"), RevisionReference.class);
    }
    
    @Override
    public GenericRecord getGenericRecord()
    {
        // A nested reference is turned into its own record only when present; a null one is
        // written as null instead of being called.
        return new GenericRecordBuilder(this.getSchema())
            .set("id", getId())
            .set("group", getGroup() == null ? null :getGroup().getGenericRecord())
            .set("revision", getRevision() == null ? null :getRevision().getGenericRecord()).build();
    }
}
