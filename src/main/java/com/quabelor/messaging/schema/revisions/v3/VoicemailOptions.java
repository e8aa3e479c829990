/*
 * Holds three voicemail settings and converts them to and from an Avro GenericRecord under the
 * field names every, leave and retry. The record constructor decodes each value through the
 * XAvroGenericRecord helpers. Encoding writes the fields as they stand, so a null setting is
 * passed to the builder as null and must be allowed by the schema.
 */
package com.quabelor.messaging.schema.revisions.v3;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

/**
 * VoicemailOptions descriptor for configuration of voicemail behavior.
 */
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class VoicemailOptions implements XAvroGenericRecord {
    private static final String EVERY_FIELD = "every";
    private static final String LEAVE_FIELD = "leave";
    private static final String RETRY_FIELD = "retry";

    /**
     * every and retry are boxed, so an unset value stays null instead of becoming zero.
     */
    private Integer every;
    private String leave;
    private Integer retry;

    /**
     * Copy Constructor
     *
     * @param other Instance to copy state of.
     */
    public VoicemailOptions(@NonNull final VoicemailOptions other) {
        // Reads through the getters rather than the fields, so any getter override in a subclass
        // applies.
        this.every = other.getEvery();
        this.leave = other.getLeave();
        this.retry = other.getRetry();
    }

    /**
     * Construct from GenericRecord
     *
     * @param record Record instance
     */
    public VoicemailOptions(@NonNull final GenericRecord record) {
        // Both integer fields go through the same int helper, and leave uses the string helper.
        this.every = getSafeIntValue(record.get(EVERY_FIELD));
        this.leave = getSafeStringValue(record.get(LEAVE_FIELD));
        this.retry = getSafeIntValue(record.get(RETRY_FIELD));
    }

    @Override
    public GenericRecord getGenericRecord() {
        // The schema comes from the XAvroGenericRecord interface, and each field is set directly
        // from its getter.
        return new GenericRecordBuilder(this.getSchema())
                .set(EVERY_FIELD,
                        getEvery())
                .set(LEAVE_FIELD,
                        getLeave())
                .set(RETRY_FIELD,
                        getRetry())
                .build();
    }
}
