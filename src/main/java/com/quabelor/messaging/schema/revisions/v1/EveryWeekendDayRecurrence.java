/*
 * Recurrence fixed to EVERY_WEEKEND_DAY with an optional end, converted to and from an Avro record
 * in the same way as the weekday form.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@Getter
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class EveryWeekendDayRecurrence implements XAvroGenericRecord
{
    private final RecurrenceFrequency frequency = RecurrenceFrequency.EVERY_WEEKEND_DAY;
    @Setter
    private RecurrenceEnd end;

    /**
     * Shares the other's RecurrenceEnd rather than copying it; frequency needs no copying since it
     * is always EVERY_WEEKEND_DAY.
     */
    public EveryWeekendDayRecurrence(EveryWeekendDayRecurrence other)
    {
        this.end = other.end;
    }

    public EveryWeekendDayRecurrence(GenericRecord record)
    {
        this.end = getSafeReferenceValue(record.get("end"), RecurrenceEnd.class);
    }

    @Override
    public GenericRecord getGenericRecord()
    {
        // A missing end is written as null; otherwise the nested RecurrenceEnd is serialised as
        // its own record.
        return new GenericRecordBuilder(getSchema())
                .set("frequency", getGenericEnum(getFrequency()))
                .set("end", getEnd() == null ? null: getEnd().getGenericRecord())
                .build();
    }
}
