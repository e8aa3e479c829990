/*
 * Holds one response choice as a mutable bean and converts it to and from an Avro GenericRecord.
 * Instances come from the Lombok constructors, the nested builder, the copy constructor, or the
 * GenericRecord constructor, which reads each value by its schema field name. getGenericRecord
 * writes the same names back through a GenericRecordBuilder over getSchema(), so the string
 * constants form the single key set both directions depend on. Nested translations travel as a
 * list of ResponseChoiceTranslation and are converted element by element on the way in and on the
 * way out.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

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
 * Lombok generates a getter and setter for every field and equals/hashCode over all fields,
 * translations included. The parameter order of the all-args constructor follows field declaration
 * order, and build() depends on that order.
 */
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ResponseChoice implements XAvroGenericRecord {
    /**
     * Each constant must equal a field name in the Avro schema, because the record constructor
     * reads by these keys and getGenericRecord writes by them. Renaming one changes both
     * directions at once.
     */
    private static final String RESPONSE_CHOICE_ID = "id";
    private static final String DIGIT = "digit";
    private static final String TEXT_RESPONSE = "textResponse";
    private static final String VOICE_PROMPT = "voicePrompt";
    private static final String CONTRIBUTION = "contribution";
    private static final String ACTION = "action";
    private static final String ORDER_NUM = "orderNumber";
    private static final String DESCRIPTION = "description";
    private static final String IS_JOIN_CONFERENCE = "isJoinConference";
    private static final String VOICE_PROMPT_LANGUAGE_CODE = "voicePromptLanguageCode";
    private static final String TEXT_RESPONSE_LANGUAGE_CODE = "textResponseLanguageCode";
    private static final String DESCRIPTION_LANGUAGE_CODE = "descriptionLanguageCode";
    private static final String REC_PHRASE = "recordedPhrase";
    private static final String REDIRECT_URL = "redirectUrl";
    private static final String ALLOW_COMMENTS = "allowComments";
    private static final String TRANSLATIONS = "translations";

    /**
     * Boxed types let each field hold null, and getGenericRecord passes such nulls to the record
     * builder unchanged.
     */
    private UUID id;
    private Integer digit;
    private String textResponse;
    private String voicePrompt;
    private ResponseContribution contribution;
    private ResponseAction action;
    private Integer orderNumber;
    private String description;
    private Boolean isJoinConference;
    private String voicePromptLanguageCode;
    private String textResponseLanguageCode;
    private String descriptionLanguageCode;
    private String recordedPhrase;
    private String redirectUrl;
    private Boolean allowComments;
    /**
     * May be null or empty, and the two stay distinct: the copy constructor keeps null as null, so
     * equals still matches the source.
     */
    private List<ResponseChoiceTranslation> translations;

    public ResponseChoice(@NonNull ResponseChoice other) {
        this.id = other.getId();
        this.digit = other.getDigit();
        this.textResponse = other.getTextResponse();
        this.voicePrompt = other.getVoicePrompt();
        this.contribution = other.getContribution();
        this.action = other.getAction();
        this.orderNumber = other.getOrderNumber();
        this.description = other.getDescription();
        this.isJoinConference = other.getIsJoinConference();
        this.voicePromptLanguageCode = other.getVoicePromptLanguageCode();
        this.textResponseLanguageCode = other.getTextResponseLanguageCode();
        this.descriptionLanguageCode = other.getDescriptionLanguageCode();
        this.recordedPhrase = other.getRecordedPhrase();
        this.redirectUrl = other.getRedirectUrl();
        this.allowComments = other.getAllowComments();
        // Each element goes through the ResponseChoiceTranslation copy constructor into a new
        // list, so adding to or removing from the copy's list never changes the source's list.
        this.translations = other.getTranslations() == null
                ? null
                : other.getTranslations().stream().map(ResponseChoiceTranslation::new).collect(Collectors.toList());
    }

    public ResponseChoice(@NonNull GenericRecord record) {
        this.id = getSafeUUIDValue(record.get(RESPONSE_CHOICE_ID));
        this.digit = getSafeIntValue(record.get(DIGIT));
        this.textResponse = getSafeStringValue(record.get(TEXT_RESPONSE));
        this.voicePrompt = getSafeStringValue(record.get(VOICE_PROMPT));
        this.contribution = getSafeEnumValue(ResponseContribution.class, record.get(CONTRIBUTION));
        this.action = getSafeEnumValue(ResponseAction.class, record.get(ACTION));
        this.orderNumber = getSafeIntValue(record.get(ORDER_NUM));
        this.description = getSafeStringValue(record.get(DESCRIPTION));
        this.isJoinConference = getSafeBooleanValue(record.get(IS_JOIN_CONFERENCE));
        this.voicePromptLanguageCode = getSafeStringValue(record.get(VOICE_PROMPT_LANGUAGE_CODE));
        this.textResponseLanguageCode = getSafeStringValue(record.get(TEXT_RESPONSE_LANGUAGE_CODE));
        this.descriptionLanguageCode = getSafeStringValue(record.get(DESCRIPTION_LANGUAGE_CODE));
        this.recordedPhrase = getSafeStringValue(record.get(REC_PHRASE));
        this.redirectUrl = getSafeStringValue(record.get(REDIRECT_URL));
        this.allowComments = getSafeBooleanValue(record.get(ALLOW_COMMENTS));
        // Avro array values implement List, so the raw cast holds for an array field. The element
        // class is passed along so the helper can build ResponseChoiceTranslation instances from
        // the nested records.
        this.translations = toXAvroGenericRecordsList((List) record.get(TRANSLATIONS), ResponseChoiceTranslation.class);
    }

    @Override
    public GenericRecord getGenericRecord() {
        // GenericRecordBuilder.set throws AvroRuntimeException for a name that is not a field of
        // getSchema(), so every constant here must exist in that schema. Enums and translations
        // are turned back into their Avro forms, mirroring the conversions in the record
        // constructor.
        return new GenericRecordBuilder(getSchema())
                .set(RESPONSE_CHOICE_ID, getId())
                .set(DIGIT, getDigit())
                .set(TEXT_RESPONSE, getTextResponse())
                .set(VOICE_PROMPT, getVoicePrompt())
                .set(CONTRIBUTION, getGenericEnum(getContribution()))
                .set(ACTION, getGenericEnum(getAction()))
                .set(ORDER_NUM, getOrderNumber())
                .set(DESCRIPTION, getDescription())
                .set(IS_JOIN_CONFERENCE, getIsJoinConference())
                .set(VOICE_PROMPT_LANGUAGE_CODE, getVoicePromptLanguageCode())
                .set(TEXT_RESPONSE_LANGUAGE_CODE, getTextResponseLanguageCode())
                .set(DESCRIPTION_LANGUAGE_CODE, getDescriptionLanguageCode())
                .set(REC_PHRASE, getRecordedPhrase())
                .set(REDIRECT_URL, getRedirectUrl())
                .set(ALLOW_COMMENTS, getAllowComments())
                .set(TRANSLATIONS, toGenericRecordsList(getTranslations()))
                .build();
    }

    public static class ResponseChoiceBuilder {
        private UUID id;
        private Integer digit;
        private String textResponse;
        private String voicePrompt;
        private ResponseContribution contribution;
        private ResponseAction action;
        private Integer orderNumber;
        private String description;
        private Boolean isJoinConference;
        private String voicePromptLanguageCode;
        private String textResponseLanguageCode;
        private String descriptionLanguageCode;
        private String recordedPhrase;
        private String redirectUrl;
        private Boolean allowComments;
        private List<ResponseChoiceTranslation> translations;

        /**
         * Enum values print by name, with an explicit null check because calling name() on null
         * would throw. The remaining values rely on string concatenation, which prints null as
         * "null".
         */
        @Override
        public String toString() {
            return "com.quabelor.messaging.schema.revisions.v1.ResponseChoiceTranslation.ResponseChoiceTranslationBuilder(id=" + id +
                    ", textResponse=" + textResponse +
                    ", voicePrompt=" + voicePrompt +
                    ", contribution=" + (contribution == null ? null : contribution.name()) +
                    ", action=" + (action == null ? null : action.name()) +
                    ", orderNumber=" + orderNumber +
                    ", description=" + description +
                    ", isJoinConference=" + isJoinConference +
                    ", voicePromptLanguageCode=" + voicePromptLanguageCode +
                    ", textResponseLanguageCode=" + textResponseLanguageCode +
                    ", descriptionLanguageCode=" + descriptionLanguageCode +
                    ", recordedPhrase=" + recordedPhrase +
                    ", redirectUrl=" + redirectUrl +
                    ", allowComments=" + allowComments +
                    ", translations=" + translations +
                    ")";
        }

        /**
         * Each setter overwrites any earlier value and returns this, so calls can be chained in
         * any order before build().
         */
        public ResponseChoiceBuilder id(UUID id) {
            this.id = id;
            return this;
        }

        public ResponseChoiceBuilder digit(Integer digit) {
            this.digit = digit;
            return this;
        }

        public ResponseChoiceBuilder textResponse(String textResponse) {
            this.textResponse = textResponse;
            return this;
        }

        public ResponseChoiceBuilder voicePrompt(String voicePrompt) {
            this.voicePrompt = voicePrompt;
            return this;
        }

        public ResponseChoiceBuilder contribution(ResponseContribution contribution) {
            this.contribution = contribution;
            return this;
        }

        public ResponseChoiceBuilder action(ResponseAction action) {
            this.action = action;
            return this;
        }

        public ResponseChoiceBuilder orderNumber(Integer orderNumber) {
            this.orderNumber = orderNumber;
            return this;
        }

        public ResponseChoiceBuilder description(String description) {
            this.description = description;
            return this;
        }

        public ResponseChoiceBuilder isJoinConference(Boolean isJoinConference) {
            this.isJoinConference = isJoinConference;
            return this;
        }

        public ResponseChoiceBuilder voicePromptLanguageCode(String voicePromptLanguageCode) {
            this.voicePromptLanguageCode = voicePromptLanguageCode;
            return this;
        }

        public ResponseChoiceBuilder textResponseLanguageCode(String textResponseLanguageCode) {
            this.textResponseLanguageCode = textResponseLanguageCode;
            return this;
        }

        public ResponseChoiceBuilder descriptionLanguageCode(String descriptionLanguageCode) {
            this.descriptionLanguageCode = descriptionLanguageCode;
            return this;
        }

        public ResponseChoiceBuilder recordedPhrase(String recordedPhrase) {
            this.recordedPhrase = recordedPhrase;
            return this;
        }

        public ResponseChoiceBuilder redirectUrl(String redirectUrl) {
            this.redirectUrl = redirectUrl;
            return this;
        }

        public ResponseChoiceBuilder allowComments(Boolean allowComments) {
            this.allowComments = allowComments;
            return this;
        }

        /**
         * Creates the list on first use and appends, so repeated calls accumulate:
         * translation(a).translation(b) yields [a, b]. After translations(list), this appends to
         * the caller's list itself, and throws UnsupportedOperationException if that list is
         * unmodifiable.
         */
        public ResponseChoiceBuilder translation(ResponseChoiceTranslation translation) {
            if (this.translations == null) {
                this.translations = new ArrayList<ResponseChoiceTranslation>();
            }
            this.translations.add(translation);
            return this;
        }

        /**
         * Replaces the whole list, discarding anything added through translation(), and keeps the
         * caller's reference rather than a copy. Passing null resets the field to null.
         */
        public ResponseChoiceBuilder translations(List<ResponseChoiceTranslation> translations) {
            this.translations = translations;
            return this;
        }

        /**
         * The builder's list goes to the constructor by reference. Two build() calls on one
         * builder therefore share a single list instance, and a later translation() call on the
         * builder shows up in objects already built.
         */
        public ResponseChoice build() {
            return new ResponseChoice(this.id, this.digit, this.textResponse, this.voicePrompt, this.contribution, this.action, this.orderNumber, this.description, this.isJoinConference, this.voicePromptLanguageCode, this.textResponseLanguageCode, this.descriptionLanguageCode, this.recordedPhrase, this.redirectUrl, this.allowComments, this.translations);
        }
    }
}
