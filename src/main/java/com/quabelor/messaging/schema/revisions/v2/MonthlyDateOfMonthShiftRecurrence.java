/*
 * Monthly recurrence on a date of the month, limited to a list of months with an optional end,
 * converted to and from an Avro GenericRecord. frequency and on are fixed values written into
 * every record alongside the three settable fields, which the GenericRecord constructor reads back
 * by name.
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

@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class MonthlyDateOfMonthShiftRecurrence implements XAvroGenericRecord {

    @Getter
    private final ShiftFrequency frequency = ShiftFrequency.MONTHLY;

    /**
     * Like frequency, this is final with an initializer, so it is always DATE_OF_MONTH and left
     * out of Lombok's constructors and builder.
     */
    @Getter
    private final RecurrenceOn on = RecurrenceOn.DATE_OF_MONTH;

    @Getter @Setter
    private String dateOfMonth;
    @Getter @Setter
    private List<Month> months;
    @Getter @Setter
    private ShiftRecurrenceEnd end;

    /**
     * Shallow copy: the months list and end object are shared, so changing the list through either
     * instance affects both.
     */
    public MonthlyDateOfMonthShiftRecurrence(MonthlyDateOfMonthShiftRecurrence other) {
        this.dateOfMonth = other.dateOfMonth;
        this.months = other.months;
        this.end = other.end;
    }

    public MonthlyDateOfMonthShiftRecurrence(GenericRecord record) {
        dateOfMonth = getSafeStringValue(record.get("dateOfMonth"));
        // Unchecked cast: the Avro value is taken as a list of enum symbols and turned into Month
        // constants by getSafeEnumList.
        months = getSafeEnumList((List<GenericData.EnumSymbol>) record.get("months"), Month.class);
        end = getSafeReferenceValue(record.get("end"), ShiftRecurrenceEnd.class);
    }

    @Override
    public GenericRecord getGenericRecord() {
        return new GenericRecordBuilder(getSchema())
                .set("frequency", getGenericEnum(getFrequency()))
                .set("on", getGenericEnum(getOn()))
                .set("dateOfMonth", getDateOfMonth())
                .set("months", toGenericEnumList(getMonths()))
                .set("end", getEnd() != null ? getEnd().getGenericRecord() : null)
                .build();
    }
}
