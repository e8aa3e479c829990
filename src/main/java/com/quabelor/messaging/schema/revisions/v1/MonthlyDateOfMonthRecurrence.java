/*
 * Models a monthly recurrence on a date of the month and converts it to and from an Avro
 * GenericRecord. Frequency is fixed at MONTHLY and on is fixed at DATE_OF_MONTH. The variable
 * parts are the dateOfMonth string, the list of months and an optional RecurrenceEnd, and no
 * constructor here validates end.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.revisions.v2.Month;
import com.quabelor.messaging.schema.revisions.v2.RecurrenceOn;

import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.avro.generic.GenericData.EnumSymbol;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

/**
 *   The monthly recurrence pattern on a date of the month, with a fixed <code>MONTHLY</code> frequency.
 */
@NoArgsConstructor
@EqualsAndHashCode
@Builder
public class MonthlyDateOfMonthRecurrence implements XAvroGenericRecord {

    @Getter
    private final RecurrenceFrequency frequency = RecurrenceFrequency.MONTHLY;

    @Getter
    private final RecurrenceOn on = RecurrenceOn.DATE_OF_MONTH;

    @Getter
    @Setter
    private String dateOfMonth;

    @Getter
    @Setter
    private List<Month> months;

    @Getter
    @Setter
    private RecurrenceEnd end;

    /**
     * Copies references, so the new object shares the months list and the RecurrenceEnd with its
     * source.
     */
    public MonthlyDateOfMonthRecurrence(MonthlyDateOfMonthRecurrence other) {
        this.dateOfMonth = other.dateOfMonth;
        this.months = other.months;
        this.end = other.end;
    }

    public MonthlyDateOfMonthRecurrence(GenericRecord record) {
        this.dateOfMonth = getSafeStringValue(record.get("dateOfMonth"));
        // The Avro months array is cast to List<EnumSymbol> without checking element types, and
        // getSafeEnumList then turns it into a List<Month>.
        this.months      = getSafeEnumList((List<EnumSymbol>)record.get("months"), Month.class);
        this.end         = getSafeReferenceValue(record.get("end"), RecurrenceEnd.class);
    }

    public MonthlyDateOfMonthRecurrence(
         String dateOfMonth,
         List<Month> months,
         RecurrenceEnd end
     ) {
        this.dateOfMonth = dateOfMonth;
        this.months = months;
        this.end = end;
     }

    @Override
    public GenericRecord getGenericRecord() {
        // Writes five fields. The two fixed fields go out as Avro enum symbols, dateOfMonth as its
        // raw string, and a null end as null.
        return new GenericRecordBuilder(getSchema())
                .set("frequency",  getGenericEnum(getFrequency()))
                .set("on",         getGenericEnum(getOn()))
                .set("dateOfMonth",getDateOfMonth())
                .set("months",     toGenericEnumList(getMonths()))
                .set("end",        getEnd() == null ? null : getEnd().getGenericRecord())
                .build();
    }
}
