/*
 * Holds three voicemail settings, two integers and a string, and converts them to and from an Avro
 * GenericRecord under the field names every, leave and retry. Values pass through unchanged apart
 * from the getSafe conversions on read.
 */
package com.quabelor.messaging.schema.revisions.v2;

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

@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
public class VoicemailOptions implements XAvroGenericRecord {

    /**
     * All three are boxed types, so each may be null, and getGenericRecord passes nulls through
     * with no defaults applied.
     */
    private Integer every;
    private String leave;
    private Integer retry;

    // Avro
    public VoicemailOptions(@NonNull VoicemailOptions other) {
        // Integer and String are immutable, so this copy is fully independent of other.
        this.every = other.getEvery();
        this.leave = other.getLeave();
        this.retry = other.getRetry();
    }

    // Avro
    public VoicemailOptions(@NonNull GenericRecord record) {
        this.every = getSafeIntValue(record.get("every"));
        this.leave = getSafeStringValue(record.get("leave"));
        this.retry = getSafeIntValue(record.get("retry"));
    }

    // Avro
    @Override
    public GenericRecord getGenericRecord() {
        return new GenericRecordBuilder(getSchema())
                .set("every", this.getEvery())
                .set("leave", this.getLeave())
                .set("retry", this.getRetry())
                .build();
    }
}
