/*
 * Models a monthly shift recurrence that falls on a classified weekday within chosen months, and
 * converts it to and from an Avro GenericRecord. The record constructor reads each field through
 * the safe helpers inherited from XAvroGenericRecord, and getGenericRecord writes the same field
 * names back, adding the fixed frequency and on values. The nested end value is read with
 * getSafeReferenceValue and written through its own getGenericRecord.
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
@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
public class MonthlyDayOfWeekShiftRecurrence implements XAvroGenericRecord {

    /**
     * Because these final fields have initialisers, Lombok gives them no setter and leaves them
     * out of the all-args constructor and the builder, so every instance reports MONTHLY and
     * DAY_OF_WEEK; they still count in equals and hashCode.
     */
    private final ShiftFrequency frequency = ShiftFrequency.MONTHLY;
    private final RecurrenceOn on = RecurrenceOn.DAY_OF_WEEK;
    private DayOfWeekClassifier dayOfWeekClassifier;
    private DayOfWeek dayOfWeek;
    private List<Month> months;
    private ShiftRecurrenceEnd end;

    /**
     * Copies references only, so the months list and the end object are shared with the source and
     * changes to either show up in both.
     */
    public MonthlyDayOfWeekShiftRecurrence(MonthlyDayOfWeekShiftRecurrence clone) {
        this.dayOfWeekClassifier = clone.dayOfWeekClassifier;
        this.dayOfWeek = clone.dayOfWeek;
        this.months = clone.months;
        this.end = clone.end;
    }

    public MonthlyDayOfWeekShiftRecurrence(GenericRecord genericRecord) {
        this.dayOfWeekClassifier = getSafeEnumValue(DayOfWeekClassifier.class, genericRecord.get("dayOfWeekClassifier"));
        this.dayOfWeek = getSafeEnumValue(DayOfWeek.class, genericRecord.get("dayOfWeek"));
        // Unchecked cast: the months field is assumed to hold a list of Avro enum symbols.
        this.months = getSafeEnumList(((List<GenericData.EnumSymbol>)genericRecord.get("months")), Month.class);
        this.end = getSafeReferenceValue(genericRecord.get("end"), ShiftRecurrenceEnd.class);
    }

    @Override
    public GenericRecord getGenericRecord() {
        // frequency and on come from the constants, and the incoming record's values for them are
        // never read, so a round trip always yields MONTHLY and DAY_OF_WEEK; a null end is written
        // as null.
        return new GenericRecordBuilder(getSchema())
                .set("frequency", getGenericEnum(frequency))
                .set("on", getGenericEnum(on))
                .set("dayOfWeekClassifier", getGenericEnum(dayOfWeekClassifier))
                .set("dayOfWeek", getGenericEnum(dayOfWeek))
                .set("months", toGenericEnumList(getMonths()))
                .set("end", getEnd() == null ? null : getEnd().getGenericRecord())
                .build();
    }

}
