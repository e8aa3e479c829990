/*
 * Holds a monthly recurrence that falls on a classified weekday in chosen months, with an optional
 * end, and converts it to and from an Avro GenericRecord. The GenericRecord constructor reads
 * dayOfWeekClassifier, dayOfWeek, months and end by name. getGenericRecord writes those same
 * fields back, plus the fixed frequency and on values, against the schema from getSchema. Both
 * directions must therefore keep the same field names as that schema.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.revisions.v2.DayOfWeek;
import com.quabelor.messaging.schema.revisions.v2.DayOfWeekClassifier;
import com.quabelor.messaging.schema.revisions.v2.Month;
import com.quabelor.messaging.schema.revisions.v2.RecurrenceOn;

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

@Getter
@Setter
@EqualsAndHashCode
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class MonthlyDayOfWeekRecurrence implements XAvroGenericRecord {
    /**
     * Initialized final fields are left out of Lombok's all-args constructor and builder and get
     * no setter, so every instance keeps MONTHLY and DAY_OF_WEEK; neither value is read from an
     * incoming record.
     */
    private final RecurrenceFrequency frequency = RecurrenceFrequency.MONTHLY;
    private final RecurrenceOn on = RecurrenceOn.DAY_OF_WEEK;
    private DayOfWeekClassifier dayOfWeekClassifier;
    private DayOfWeek dayOfWeek;
    private List<Month> months;
    private RecurrenceEnd end; // Can be null

    // Copy constructor
    public MonthlyDayOfWeekRecurrence(MonthlyDayOfWeekRecurrence obj) {
        this.dayOfWeekClassifier = obj.dayOfWeekClassifier;
        this.dayOfWeek = obj.dayOfWeek;
        // The copy shares the same months list and end object with the source, so changes made
        // through one instance's list show in the other.
        this.months = obj.months;
        this.end = obj.end;
    }

    public MonthlyDayOfWeekRecurrence(GenericRecord monthlyRecurrence) {
        this.dayOfWeekClassifier = getSafeEnumValue(DayOfWeekClassifier.class, monthlyRecurrence.get("dayOfWeekClassifier"));
        this.dayOfWeek = getSafeEnumValue(DayOfWeek.class, monthlyRecurrence.get("dayOfWeek"));
        // The raw months value is cast unchecked to a list of Avro enum symbols before
        // getSafeEnumList maps it to Month values.
        this.months = getSafeEnumList((List<GenericData.EnumSymbol>)monthlyRecurrence.get("months"), Month.class);
        this.end = getSafeReferenceValue(monthlyRecurrence.get("end"), RecurrenceEnd.class);
    }

    @Override
    public GenericRecord getGenericRecord() {
        // A null end is written as a null field; otherwise the end's own generic record is nested
        // under "end".
        GenericRecordBuilder recordBuilder = new GenericRecordBuilder(this.getSchema());
        return recordBuilder
            .set("frequency", getGenericEnum(this.frequency))
            .set("on", getGenericEnum(this.on))
            .set("dayOfWeekClassifier", this.getGenericEnum(this.dayOfWeekClassifier))
            .set("dayOfWeek", this.getGenericEnum(this.dayOfWeek))
            .set("months", toGenericEnumList(this.getMonths()))
            .set("end", this.getEnd() == null ? null : this.getEnd().getGenericRecord())
            .build();
    }
}
