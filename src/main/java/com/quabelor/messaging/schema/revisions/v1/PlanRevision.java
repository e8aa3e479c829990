/*
 * Wraps a Plan in the shared revision envelope of id, timestamp, sequence, operation and author
 * held by RevisionBase. Each constructor fills the base fields through super first, then sets
 * plan. getGenericRecord extends the base builder with the nested plan record.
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
public class PlanRevision extends RevisionBase {
    private static final String PLAN_FIELD = "plan";

    private Plan plan;

    @lombok.Builder
    public PlanRevision(UUID id, Date at, Long sequence, Operation operation, com.quabelor.messaging.schema.revisions.v2.PersonReference by, @NonNull Plan plan) {
        super(id, at, sequence, operation, by);
        this.plan = plan;
    }

    public PlanRevision(@NonNull PlanRevision other) {
        super(other);
        plan = other.getPlan();
    }

    public PlanRevision(@NonNull GenericRecord record) {
        super(record);
        // Converts the nested plan record through Plan's record constructor.
        plan = new Plan((GenericRecord) record.get(PLAN_FIELD));
    }

    @Override
    public GenericRecord getGenericRecord() {
        return getGenericRecordBuilder()
                .set(PLAN_FIELD, getPlan().getGenericRecord())
                .build();
    }
}
