/*
 * Holds two strings, callerId and displayName, and converts them to and from an Avro GenericRecord
 * with fields of the same names. An instance comes from a copy, from a record, from the Lombok
 * builder, or from the empty constructor followed by the setters.
 */
package com.quabelor.messaging.schema.revisions.v3;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@EqualsAndHashCode
public class SenderOverrides implements XAvroGenericRecord {

    private static final String CALLER_ID_FIELD = "callerId";
    private static final String DISPLAY_NAME_FIELD = "displayName";

    private String callerId;
    private String displayName;

    public SenderOverrides(@NonNull SenderOverrides template) {
        this.callerId = template.getCallerId();
        this.displayName = template.getDisplayName();
    }

    public SenderOverrides(@NonNull GenericRecord genericRecord) {
        this.callerId = getSafeStringValue(genericRecord.get(CALLER_ID_FIELD));
        this.displayName = getSafeStringValue(genericRecord.get(DISPLAY_NAME_FIELD));
    }

    @Override
    public GenericRecord getGenericRecord() {
        // Both values go in as they are, null included, and GenericRecordBuilder checks each
        // against the schema from getSchema() when it is set.
        GenericRecordBuilder genericRecordBuilder = new GenericRecordBuilder(getSchema());
        return genericRecordBuilder
                .set(CALLER_ID_FIELD, getCallerId())
                .set(DISPLAY_NAME_FIELD, getDisplayName())
                .build();
    }

    public static SenderOverridesBuilder builder() {
        return new SenderOverridesBuilder();
    }

    /**
     * The optional caller ID
     */
    public String getCallerId() {
        return callerId;
    }

    /**
     * The sender display name
     */
    public String getDisplayName() {
        return displayName;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Builder
    public SenderOverrides(String callerId, String displayName) {
        this.callerId = callerId;
        this.displayName = displayName;
    }

    public SenderOverrides() {
    }
}
