/*
 * Describes one member of a shift as a value that converts to and from Avro: its recipient, its
 * shift, its position, its delay, its escalation type and whether it takes part in rotation. The
 * GenericRecord constructor and getGenericRecord use the same field names. Nested references are
 * read through the safe reference helper and written through their own getGenericRecord.
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@EqualsAndHashCode
@Getter @Setter
@NoArgsConstructor
public class ShiftMember implements XAvroGenericRecord
{
    /**
     * The primitive fields default to 0 and false in the no-argument constructor, and the record
     * constructor fills them through the int and boolean helpers.
     */
    private int delay;
    private EscalationType escalationType;
    private boolean inRotation;
    private int position;
    private RecipientReference recipient;
    private ShiftReference shift;

    @Builder
    public ShiftMember(int delay, EscalationType escalationType, boolean inRotation, int position, RecipientReference recipient, ShiftReference shift)
    {
        this.delay = delay;
        this.escalationType = escalationType;
        this.inRotation = inRotation;
        this.position = position;
        this.recipient = recipient;
        this.shift = shift;
    }

    public ShiftMember(@NonNull ShiftMember rhs)
    {
        // This is a shallow copy: recipient and shift are shared with rhs, so a change made to
        // them through one member shows in the other.
        this.delay = rhs.delay;
        this.escalationType = rhs.escalationType;
        this.inRotation = rhs.inRotation;
        this.position = rhs.position;
        this.recipient = rhs.recipient;
        this.shift = rhs.shift;
    }

    public ShiftMember(@NonNull GenericRecord record)
    {
        this.delay = getSafeIntValue(record.get("delay"));
        this.escalationType = getSafeEnumValue(EscalationType.class, record.get("escalationType"));
        this.inRotation = getSafeBooleanValue(record.get("inRotation"));
        this.position = getSafeIntValue(record.get("position"));
        // Nested records are turned back into reference objects of the given class.
        this.recipient = getSafeReferenceValue(record.get("recipient"), RecipientReference.class);
        this.shift = getSafeReferenceValue(record.get("shift"), ShiftReference.class);
    }

    @Override
    public GenericRecord getGenericRecord()
    {
        // Only recipient and shift are null-checked; the escalation type is passed to
        // getGenericEnum whatever its value.
        return new GenericRecordBuilder(getSchema())
            .set("delay", getDelay())
            .set("escalationType", getGenericEnum(getEscalationType()))
            .set("inRotation", isInRotation())
            .set("position", getPosition())
            .set("recipient", getRecipient() == null ? null : getRecipient().getGenericRecord())
            .set("shift", getShift() == null ? null : getShift().getGenericRecord())
            .build();
    }
}
