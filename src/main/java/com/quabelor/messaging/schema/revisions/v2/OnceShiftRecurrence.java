/*
 * A shift recurrence whose only state is a frequency fixed to ONCE. Both constructors therefore
 * ignore their argument, and getGenericRecord always writes ONCE under "frequency".
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@Getter
@EqualsAndHashCode
@NoArgsConstructor
@Builder
public class OnceShiftRecurrence implements XAvroGenericRecord
{
    private final static String FREQUENCY = "frequency";

    public OnceShiftRecurrence(@NonNull final OnceShiftRecurrence other) {
        //no fields - no copy required
    }

    /**
     * The incoming record's frequency is never read, so a deserialized instance is ONCE whatever
     * the record held.
     */
    public OnceShiftRecurrence(@NonNull final GenericRecord record) {
        //no fields - no copy required
    }

    @Override
    public GenericRecord getGenericRecord(){
        return new GenericRecordBuilder(getSchema())
                .set(FREQUENCY,  getGenericEnum(frequency))
                .build();
    }

	/**
	 * Final with an initializer, so no constructor, builder or setter can change it; because
	 * equals compares only this field, all instances are equal.
	 */
	private final ShiftFrequency frequency = ShiftFrequency.ONCE;
}
