/*
 * Links a supervising person to a supervised group and converts that pair to and from an Avro
 * GenericRecord. On read each side becomes a typed reference, and on write each goes back into its
 * own nested record.
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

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
public class GroupSupervisor implements XAvroGenericRecord
{
    private static final String SUPERVISOR = "supervisor";
    private static final String SUPERVISEE = "supervisee";

    private PersonReference supervisor;
    private GroupReference supervisee;

    /**
     * The copy shares both reference objects with other.
     */
    public GroupSupervisor(@NonNull GroupSupervisor other)
    {
        this.supervisor = other.supervisor;
        this.supervisee = other.supervisee;
    }

    public GroupSupervisor(@NonNull GenericRecord record)
    {
        supervisor = getSafeReferenceValue(record.get(SUPERVISOR), PersonReference.class);
        supervisee = getSafeReferenceValue(record.get(SUPERVISEE), GroupReference.class);
    }

    @Override
    public GenericRecord getGenericRecord()
    {
        // Either side may be null, and a null side is written as null instead of calling
        // getGenericRecord on it.
        return new GenericRecordBuilder(getSchema())
                .set(SUPERVISOR, getSupervisor() == null ? null : getSupervisor().getGenericRecord())
                .set(SUPERVISEE, getSupervisee() == null ? null : getSupervisee().getGenericRecord())
                .build();
    }
}
