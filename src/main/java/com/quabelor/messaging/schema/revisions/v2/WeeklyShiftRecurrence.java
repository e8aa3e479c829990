package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

/**
 * Specific recurrence information that specifies weekly recurrence.
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@Builder
@Getter
@Setter
public class WeeklyShiftRecurrence implements XAvroGenericRecord {
    /** used to establish this subtype and has no function when setting values (always WEEKLY) */
    private final ShiftFrequency frequency = ShiftFrequency.WEEKLY;

    /** number to repeat the designated time period by */
    private Integer repeatEvery;
    /** specific days that the shift repeats on */
    private List<DayOfWeek> onDays;
    /** determine conditions for the recurrence to terminate */
    private ShiftRecurrenceEnd end;

    /**
     * Copy constructor; frequency is fixed by its initializer, so only the three mutable fields
     * are copied. The onDays list and end reference are shared with the source, not duplicated.
     */
    public WeeklyShiftRecurrence(WeeklyShiftRecurrence other)
    {
        this.repeatEvery = other.repeatEvery;
        this.onDays = other.onDays;
        this.end = other.end;
    }

    /**
     * Builds from an Avro record; frequency is not read because this type always stands for
     * WEEKLY.
     */
    public WeeklyShiftRecurrence(GenericRecord record)
    {
        this.repeatEvery = getSafeIntValue(record.get("repeatEvery"));
        this.onDays = getSafeEnumList(( List )record.get("onDays"), DayOfWeek.class);
        this.end = getSafeReferenceValue(record.get("end"), ShiftRecurrenceEnd.class);
    }

    @Override
    public GenericRecord getGenericRecord()
    {
        // Frequency is always written as WEEKLY so readers can tell this subtype apart; a null end
        // is written as null rather than dereferenced.
        return new GenericRecordBuilder(getSchema())
                .set("frequency", getGenericEnum(this.frequency))
                .set("repeatEvery", getRepeatEvery())
                .set("onDays", toGenericEnumList(getOnDays()))
                .set("end", getEnd() != null ? getEnd().getGenericRecord() : null)
                .build();
    }
}
