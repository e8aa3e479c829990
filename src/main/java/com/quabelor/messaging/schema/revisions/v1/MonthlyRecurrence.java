/*
 * Models a monthly recurrence whose on value is set per instance, with the months it applies to
 * and an optional end, and converts it to and from an Avro GenericRecord. Only frequency is fixed.
 * The GenericRecord constructor reads on, months and end by name, and getGenericRecord writes them
 * back with the constant MONTHLY frequency.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;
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
public class MonthlyRecurrence implements XAvroGenericRecord {
    /**
     * Being final and initialized, this field is skipped by Lombok's generated constructor and
     * builder and has no setter, so it stays MONTHLY.
     */
    private final RecurrenceFrequency frequency = RecurrenceFrequency.MONTHLY;
    private RecurrenceOn on;
    private List<Month> months;
    private RecurrenceEnd end; // Can be null

    // Copy constructor
    public MonthlyRecurrence(MonthlyRecurrence obj) {
        this.on = obj.on;
        // The months list and the end object are shared with the source, not duplicated.
        this.months = obj.months;
        this.end = obj.end;
    }

    public MonthlyRecurrence(GenericRecord monthlyRecurrence) {
        this.on = getSafeEnumValue(RecurrenceOn.class, monthlyRecurrence.get("on"));
        this.months = getSafeEnumList((List<GenericData.EnumSymbol>)monthlyRecurrence.get("months"), Month.class);
        this.end = getSafeReferenceValue(monthlyRecurrence.get("end"), RecurrenceEnd.class);
    }

    @Override
    public GenericRecord getGenericRecord() {
        GenericRecordBuilder recordBuilder = new GenericRecordBuilder(this.getSchema());
        // A null end is written as a null field; otherwise the end's own generic record is nested.
        return recordBuilder
            .set("frequency", this.getGenericEnum(this.frequency))
            .set("on", getGenericEnum(this.on))
            .set("months", toGenericEnumList(this.getMonths()))
            .set("end", this.getEnd() == null ? null : this.getEnd().getGenericRecord())
            .build();
    }
}
