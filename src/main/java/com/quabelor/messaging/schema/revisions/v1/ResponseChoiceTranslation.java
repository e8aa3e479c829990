/*
 * Carries one language's wording of a response choice (language code, text response, voice prompt
 * and description, all strings) and converts it to and from an Avro GenericRecord. Instances come
 * from the Lombok builder, the constructors, a copy of another instance or a decoded record, and
 * getGenericRecord writes the same four fields back.
 */
package com.quabelor.messaging.schema.revisions.v1;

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
 * Represents a response choice translation.
 */

@Builder
@Getter
@Setter
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class ResponseChoiceTranslation implements XAvroGenericRecord {

    /**
     * Avro field names used by both the record constructor and getGenericRecord, so reading and
     * writing always use the same keys.
     */
    private static final String LANGUAGE_CODE = "languageCode";
    private static final String TEXT_RESPONSE = "textResponse";
    private static final String VOICE_PROMPT = "voicePrompt";
    private static final String DESCRIPTION = "description";

    private String languageCode;
    private String textResponse;
    private String voicePrompt;
    private String description;


    /**
     * Strings are immutable, so copying the four references gives a copy that does not change when
     * the source is later changed through its setters.
     */
    public ResponseChoiceTranslation(@NonNull ResponseChoiceTranslation other) {
        this.languageCode = other.getLanguageCode();
        this.textResponse = other.getTextResponse();
        this.voicePrompt = other.getVoicePrompt();
        this.description = other.getDescription();
    }

    /**
     * Each field is looked up by name and passed through getSafeStringValue, so what is stored is
     * whatever that helper returns for the raw Avro value.
     */
    public ResponseChoiceTranslation(@NonNull GenericRecord record) {
        this.languageCode = getSafeStringValue(record.get(LANGUAGE_CODE));
        this.textResponse = getSafeStringValue(record.get(TEXT_RESPONSE));
        this.voicePrompt = getSafeStringValue(record.get(VOICE_PROMPT));
        this.description = getSafeStringValue(record.get(DESCRIPTION));
    }

    @Override
    public GenericRecord getGenericRecord() {
        return new GenericRecordBuilder(getSchema())
                .set(LANGUAGE_CODE, getLanguageCode())
                .set(TEXT_RESPONSE, getTextResponse())
                .set(VOICE_PROMPT, getVoicePrompt())
                .set(DESCRIPTION, getDescription())
                .build();
    }
}
