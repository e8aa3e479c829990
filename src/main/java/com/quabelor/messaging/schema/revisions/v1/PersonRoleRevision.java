/*
 * Wraps a PersonRole in the shared revision envelope (id, timestamp, sequence, operation and
 * author) held by RevisionBase. Each constructor lets the base class fill the common fields first
 * and then sets personRole. Serialization starts from the base builder and adds the nested
 * personRole record under a single field name.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.revisions.RevisionBase;
import com.quabelor.messaging.schema.revisions.v2.Operation;

import java.util.Date;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;

@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Getter
@Setter
public class PersonRoleRevision extends RevisionBase {
    private static final String PERSON_ROLE_FIELD = "personRole";

    private PersonRole personRole;

    @lombok.Builder
    public PersonRoleRevision(UUID id, Date at, Long sequence, Operation operation, com.quabelor.messaging.schema.revisions.v2.PersonReference by, @NonNull PersonRole personRole) {
        super(id, at, sequence, operation, by);
        this.personRole = personRole;
    }

    public PersonRoleRevision(@NonNull PersonRoleRevision other) {
        super(other);
        personRole = other.getPersonRole();
    }

    public PersonRoleRevision(@NonNull GenericRecord record) {
        super(record);
        // Reads the nested personRole record and converts it through PersonRole's record
        // constructor.
        personRole = new PersonRole((GenericRecord) record.get(PERSON_ROLE_FIELD));
    }

    @Override
    public GenericRecord getGenericRecord() {
        return getGenericRecordBuilder()
                .set(PERSON_ROLE_FIELD, getPersonRole().getGenericRecord())
                .build();
    }
}
