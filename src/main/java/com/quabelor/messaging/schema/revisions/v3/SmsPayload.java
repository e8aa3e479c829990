/*
 * Holds an SMS text and an optional template reference, and converts them to and from an Avro
 * GenericRecord. Decoding reads each field through XAvroGenericRecord helpers, and encoding nests
 * the template as its own record.
 */
package com.quabelor.messaging.schema.revisions.v3;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

/**
 * Payload descriptor for configuration of outbound SMS messages.
 */
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SmsPayload implements XAvroGenericRecord {
    private static final String TEXT_FIELD = "text";
    private static final String TEMPLATE_FIELD = "template";

    private String text;
    private SmsTemplateReference template;

    /**
     * Copy Constructor
     * @param other Instance to copy state of.
     */
    public SmsPayload(final SmsPayload other) {
        // There is no @NonNull guard here, so a null argument fails with a NullPointerException on
        // this first field access.
        this.text = other.text;
        // The template reference is shared, not copied.
        this.template = other.template;
    }

    /**
     * Construct from GenericRecord
     * @param genericRecord Record instance
     */
    public SmsPayload(final GenericRecord genericRecord) {
        this.text = getSafeStringValue(genericRecord.get(TEXT_FIELD));
        // The target class tells the helper what type of reference to build from the nested value.
        this.template = getSafeReferenceValue(genericRecord.get(TEMPLATE_FIELD), SmsTemplateReference.class);
    }

    @Override
    public GenericRecord getGenericRecord() {
        // A missing template is written as null rather than dereferenced, so a text-only payload
        // still encodes.
        return new GenericRecordBuilder(this.getSchema())
                .set(TEXT_FIELD,
                        getText())
                .set(TEMPLATE_FIELD,
                        getTemplate() != null ? getTemplate().getGenericRecord() : null)
                .build();
    }
}
