/*
 * Models a monthly shift recurrence over a list of months with a caller-chosen on value, and
 * converts it to and from an Avro GenericRecord. Unlike frequency, which is fixed at MONTHLY, on
 * is read from the record, has a setter and is part of the builder.
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
public class MonthlyShiftRecurrence implements XAvroGenericRecord {

    /**
     * Gets no setter and is left out of the builder and all-args constructor, and the record
     * constructor never reads it.
     */
    private final ShiftFrequency frequency = ShiftFrequency.MONTHLY;
    private RecurrenceOn on;
    private List<Month> months;
    private ShiftRecurrenceEnd end;

    /**
     * Shallow copy: the months list and the end object are shared with the source.
     */
    public MonthlyShiftRecurrence(MonthlyShiftRecurrence clone) {
        this.on = clone.on;
        this.months = clone.months;
        this.end = clone.end;
    }

    public MonthlyShiftRecurrence(GenericRecord genericRecord) {
        this.on = getSafeEnumValue(RecurrenceOn.class, genericRecord.get("on"));
        this.months = getSafeEnumList(((List<GenericData.EnumSymbol>)genericRecord.get("months")), Month.class);
        this.end = getSafeReferenceValue(genericRecord.get("end"), ShiftRecurrenceEnd.class);
    }

    @Override
    public GenericRecord getGenericRecord() {
        // frequency is always MONTHLY here, whatever the source record held; a null end is written
        // as null instead of being dereferenced.
        return new GenericRecordBuilder(getSchema())
                .set("frequency", getGenericEnum(frequency))
                .set("on", getGenericEnum(on))
                .set("months", toGenericEnumList(getMonths()))
                .set("end", getEnd() == null ? null : getEnd().getGenericRecord())
                .build();
    }

}
