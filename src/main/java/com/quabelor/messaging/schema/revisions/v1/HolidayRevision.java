/*
 * Carries a Holiday snapshot as a revision message and converts it to and from an Avro
 * GenericRecord. RevisionBase handles the id, at, sequence, operation and by metadata, and this
 * class contributes the nested Holiday record under the "holiday" key.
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
 *   A message containing a snapshot of the state of a <code>Holiday</code> record or object.
 *
 *   @see com.quabelor.messaging.schema.revisions.RevisionBase
 *   @see Holiday
 *   @see Operation
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper=true)
public class HolidayRevision extends RevisionBase {

    private static final String HOLIDAY_FIELD ="holiday";

    private Holiday holiday;

    @Builder
    public HolidayRevision(
        UUID id,
        Date at,
        Long sequence,
        Operation operation,
        com.quabelor.messaging.schema.revisions.v2.PersonReference by,
        @NonNull Holiday holiday
    ) {
        super(id, at, sequence, operation, by);
        this.holiday = holiday;
    }

    public HolidayRevision(@NonNull HolidayRevision other) {
        super(other);
        // Shares the same Holiday instance with the source revision.
        this.holiday = other.getHoliday();
    }

    public HolidayRevision(@NonNull GenericRecord record) {
        super(record);
        this.holiday = new Holiday((GenericRecord) record.get(HOLIDAY_FIELD));
    }

    @Override
    public GenericRecord getGenericRecord() {
        // Calls getHoliday().getGenericRecord() without a null check, so holiday must be set when
        // the no-arg constructor was used.
        return getGenericRecordBuilder()
            .set(HOLIDAY_FIELD, this.getHoliday().getGenericRecord())
            .build();
    }
}
