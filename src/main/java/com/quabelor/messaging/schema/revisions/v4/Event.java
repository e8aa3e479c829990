package com.quabelor.messaging.schema.revisions.v4;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.revisions.v1.EventAttachments;
import com.quabelor.messaging.schema.revisions.v1.ResponseChoice;
import com.quabelor.messaging.schema.revisions.v2.ConferenceReference;
import com.quabelor.messaging.schema.revisions.v2.EventPriority;
import com.quabelor.messaging.schema.revisions.v2.EventStatus;
import com.quabelor.messaging.schema.revisions.v2.FormReference;
import com.quabelor.messaging.schema.revisions.v2.IntegrationReference;
import com.quabelor.messaging.schema.revisions.v2.PersonReference;
import com.quabelor.messaging.schema.revisions.v2.PlanReference;
import com.quabelor.messaging.schema.revisions.v2.RecipientReference;
import com.quabelor.messaging.schema.revisions.v3.EventType;
import com.quabelor.messaging.schema.revisions.v3.SenderOverrides;
import com.quabelor.messaging.schema.revisions.v3.SystemEventType;
import com.quabelor.messaging.schema.revisions.v3.VoicemailOptions;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
 * An Event.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
@EqualsAndHashCode
@JsonIgnoreProperties(ignoreUnknown = true)
public class Event implements XAvroGenericRecord {

    private static final String ID_FIELD = "id";
    private static final String EVENT_ID_FIELD = "eventId";
    private static final String EVENT_TYPE_FIELD = "eventType";
    private static final String SYSTEM_EVENT_TYPE_FIELD = "systemEventType";
    private static final String BYPASS_PHONE_INTRO_FIELD = "bypassPhoneIntro";
    private static final String CREATED_FIELD = "created";
    private static final String ESCALATION_OVERRIDE_FIELD = "escalationOverride";
    private static final String EXPIRATION_IN_MINUTES_FIELD = "expirationInMinutes";
    private static final String TERMINATED_FIELD = "terminated";
    private static final String INCIDENT_FIELD = "incident";
    private static final String OTHER_RESPONSE_COUNT_FIELD = "otherResponseCount";
    private static final String OVERRIDE_DEVICE_RESTRICTIONS_FIELD = "overrideDeviceRestrictions";
    private static final String PRIORITY_FIELD = "priority";
    private static final String REQUIRE_PHONE_PASSWORD_FIELD = "requirePhonePassword";
    private static final String RESPONSE_COUNTS_ENABLED_FIELD = "responseCountsEnabled";
    private static final String REQUEST_ID_FIELD = "requestId";
    private static final String STATUS_FIELD = "status";
    private static final String VOICEMAIL_OPTIONS_FIELD = "voicemailOptions";
    private static final String SENDER_OVERRIDES_FIELD = "senderOverrides";
    private static final String PROPERTIES_FIELD = "properties";
    private static final String CONFERENCE_FIELD = "conference";
    private static final String FORM_FIELD = "form";
    private static final String PLAN_FIELD = "plan";
    private static final String SUBMITTER_FIELD = "submitter";
    private static final String INTEGRATION_FIELD = "integration";
    private static final String REVISION_FIELD = "revision";
    private static final String ATTACHMENT_FIELD = "attachments";
    private static final String CHOICES_FIELD = "choices";
    private static final String RECIPIENTS_FIELD = "recipients";

    /**
     * The system id of the event.
     */
    private java.util.UUID id;
    /**
     * The id of the event.
     */
    private String eventId;
    /**
     * The type of event, whether a single person/device an alert or group (planId non-null) or broadcast (eventTypeId is also non-null).
     */
    private EventType eventType;
    /**
     * If defined, this indicates a user initiated event. The supported events are 'conferenceSeat', which indicates a seat in a conference was requested, and 'conferenceSpeaker', which indicates a speaker was requested.
     */
    private SystemEventType systemEventType;
    /**
     * If defined and true, this indicates that the recipient should not hear an intro when responding to this event over the phone.
     */
    private Boolean bypassPhoneIntro;
    /**
     * The date the event was created.
     */
    private java.util.Date created;
    /**
     * If defined and true, this indicates that the priority escalation for a form should be overridden.
     */
    private Boolean escalationOverride;
    /**
     * The number of minutes from when the event reaches logical end to when it will be automatically terminated if it is still in progress.
     */
    private Integer expirationInMinutes;
    /**
     * The date the event was willfully terminated.
     */
    private java.util.Date terminated;
    /**
     * The optional incident number for the alert.
     */
    private String incident;
    /**
     * Optional specific count of propagated responses from integrations.
     */
    private Integer otherResponseCount;
    /**
     * If defined and true, this indicates that the restrictions on device use during a set of designated hours for a form (DoNotDisturbTime) should be overridden.
     */
    private Boolean overrideDeviceRestrictions;
    /**
     * The priority assigned to the event.
     */
    private EventPriority priority;
    /**
     * If defined and true, this indicates that the user must provide their phone password when responding over the phone.
     */
    private Boolean requirePhonePassword;
    /**
     * If defined and true, this indicates that Counts for each corresponding responseChoice is to be updated with each response.
     */
    private Boolean responseCountsEnabled;
    /**
     * A optional unique identifier for the initial request for an event.
     * This identifier should be unique to avoid processing the same request multiple times.
     */
    private java.util.UUID requestId;
    /**
     * The status of the event.
     */
    private EventStatus status;
    /**
     * Specifies override settings for voicemail policy which will take precedence over the form owner's preferences
     */
    private VoicemailOptions voicemailOptions;
    /**
     * Specifies overrides for global sender info like from address and name
     */
    private SenderOverrides senderOverrides;
    /**
     * A map of event properties set when an event is submitted.
     */
    private java.util.Map<String, Object> properties;
    /**
     * A reference to the conference information to dial for a conference event.
     */
    private ConferenceReference conference;
    /**
     * A reference to the form that was submitted for this event.
     */
    private FormReference form;
    /**
     * A reference to the plan that was submitted for this event.
     */
    private PlanReference plan;
    /**
     * A reference to the person that submitted this event.
     */
    private PersonReference submitter;
    /**
     * The integration that originally submitted this event.
     */
    private IntegrationReference integration;
    /**
     * The integer revision for the event
     */
    private Long revision;
    /**
     * The attachments that were submitted for this event.
     */
    private EventAttachments attachments;
    /**
     * The response options presented to each {@link RecipientReference recipient} in communications sent for the event.
     */
    private java.util.List<ResponseChoice> choices;
    /**
     * A list of details representing the communications to be sent out. Each object represents a separate recipient.
     */
    private java.util.List<RecipientReference> recipients;

    /**
     * Copy constructor. The properties map and the choices and recipients lists are rebuilt, so
     * adding or removing entries on the copy leaves the source unchanged. Choices and recipients
     * are also copied element by element through their own copy constructors. The other reference
     * and option fields, and the Date fields, share the same instances as the source, so a change
     * made inside them shows through both events.
     */
    public Event(@NonNull Event other) {
        id = other.getId();
        eventId = other.getEventId();
        // These two enum fields are read directly rather than through their getters, which gives
        // the same value because the getters are Lombok-generated.
        eventType = other.eventType;
        systemEventType = other.systemEventType;
        bypassPhoneIntro = other.getBypassPhoneIntro();
        created = other.getCreated();
        escalationOverride = other.getEscalationOverride();
        expirationInMinutes = other.getExpirationInMinutes();
        terminated = other.getTerminated();
        incident = other.getIncident();
        otherResponseCount = other.getOtherResponseCount();
        overrideDeviceRestrictions = other.getOverrideDeviceRestrictions();
        priority = other.getPriority();
        requirePhonePassword = other.getRequirePhonePassword();
        responseCountsEnabled = other.getResponseCountsEnabled();
        requestId = other.getRequestId();
        status = other.getStatus();
        voicemailOptions = other.getVoicemailOptions();
        senderOverrides = other.getSenderOverrides();
        // The properties are copied into a new HashMap, which accepts null values, so a map
        // holding a null value is copied as it is.
        properties = other.getProperties() == null ? null : new HashMap<>(other.getProperties());
        conference = other.getConference();
        form = other.getForm();
        plan = other.getPlan();
        submitter = other.getSubmitter();
        integration = other.getIntegration();
        revision = other.getRevision();
        attachments = other.getAttachments();
        choices = other.getChoices() == null ? null : other.getChoices().stream().map(ResponseChoice::new).collect(Collectors.toList());
        recipients = other.getRecipients() == null ? null : other.getRecipients().stream().map(RecipientReference::new).collect(Collectors.toList());
    }

    /**
     * Rebuilds an Event from an Avro record whose field names are the *_FIELD constants. Each
     * value goes through a getSafe* helper of XAvroGenericRecord, so an absent or null field is
     * read through that helper, not by casting directly. The steps run in field declaration order,
     * but none depends on another.
     */
    public Event(@NonNull GenericRecord record) {
        id = getSafeUUIDValue(record.get(ID_FIELD));
        eventId = getSafeStringValue(record.get(EVENT_ID_FIELD));
        eventType = getSafeEnumValue(EventType.class, record.get(EVENT_TYPE_FIELD));
        systemEventType = getSafeEnumValue(SystemEventType.class, record.get(SYSTEM_EVENT_TYPE_FIELD));
        bypassPhoneIntro = getSafeBooleanValue(record.get(BYPASS_PHONE_INTRO_FIELD));
        created = getSafeDateValue(record.get(CREATED_FIELD));
        escalationOverride = getSafeBooleanValue(record.get(ESCALATION_OVERRIDE_FIELD));
        expirationInMinutes = getSafeIntValue(record.get(EXPIRATION_IN_MINUTES_FIELD));
        terminated = getSafeDateValue(record.get(TERMINATED_FIELD));
        incident = getSafeStringValue(record.get(INCIDENT_FIELD));
        otherResponseCount = getSafeIntValue(record.get(OTHER_RESPONSE_COUNT_FIELD));
        overrideDeviceRestrictions = getSafeBooleanValue(record.get(OVERRIDE_DEVICE_RESTRICTIONS_FIELD));
        priority = getSafeEnumValue(EventPriority.class, record.get(PRIORITY_FIELD));
        requirePhonePassword = getSafeBooleanValue(record.get(REQUIRE_PHONE_PASSWORD_FIELD));
        responseCountsEnabled = getSafeBooleanValue(record.get(RESPONSE_COUNTS_ENABLED_FIELD));
        requestId = getSafeUUIDValue(record.get(REQUEST_ID_FIELD));
        status = getSafeEnumValue(EventStatus.class, record.get(STATUS_FIELD));
        voicemailOptions = getSafeReferenceValue(record.get(VOICEMAIL_OPTIONS_FIELD), VoicemailOptions.class);
        senderOverrides = getSafeReferenceValue(record.get(SENDER_OVERRIDES_FIELD), SenderOverrides.class);
        // Properties are carried in the record as a JSON string, not as an Avro map, so they are
        // parsed back into a Map here. getGenericRecord writes them with mapToJson, and the two
        // must stay in step.
        properties = XAvroGenericRecord.mapFromJson(getSafeStringValue(record.get(PROPERTIES_FIELD)));
        conference = getSafeReferenceValue(record.get(CONFERENCE_FIELD), ConferenceReference.class);
        form = getSafeReferenceValue(record.get(FORM_FIELD), FormReference.class);
        plan = getSafeReferenceValue(record.get(PLAN_FIELD), PlanReference.class);
        submitter = getSafeReferenceValue(record.get(SUBMITTER_FIELD), PersonReference.class);
        integration = getSafeReferenceValue(record.get(INTEGRATION_FIELD), IntegrationReference.class);
        revision = getSafeLongValue(record.get(REVISION_FIELD));
        try {
            // Unlike the other references, attachments use the class-resolving overload of
            // getSafeReferenceValue, so its result must be cast here. A ClassNotFoundException
            // from that overload is rethrown unchecked, so one unresolvable attachments payload
            // makes the whole record fail to load.
            attachments = (EventAttachments) getSafeReferenceValue(record.get(ATTACHMENT_FIELD));
        } catch (ClassNotFoundException ex) {
            throw new RuntimeException("Could not find class specified for event attachments payload", ex);
        }
        // Choices and recipients are raw Avro arrays of records, and each element is converted to
        // the given class. The raw List cast assumes the field holds a java.util.List, or null.
        choices = toXAvroGenericRecordsList((List) record.get(CHOICES_FIELD), ResponseChoice.class);
        recipients = toXAvroGenericRecordsList((List) record.get(RECIPIENTS_FIELD), RecipientReference.class);
    }

    /**
     * Builds the Avro form of this event against getSchema(). Dates are written as epoch
     * milliseconds and requestId as its string form. Enums are passed through getGenericEnum, and
     * nested objects become their own generic records, with null kept as null.
     * GenericRecordBuilder.build() fails if a field is left unset and the schema gives it no
     * default. It also fails if a null is set into a field the schema does not allow to be null.
     */
    @Override
    public GenericRecord getGenericRecord() {
        return new GenericRecordBuilder(getSchema())
                .set(ID_FIELD, getId())
                .set(EVENT_ID_FIELD, getEventId())
                .set(EVENT_TYPE_FIELD, getGenericEnum(getEventType()))
                .set(SYSTEM_EVENT_TYPE_FIELD, getGenericEnum(getSystemEventType()))
                .set(BYPASS_PHONE_INTRO_FIELD, getBypassPhoneIntro())
                .set(CREATED_FIELD, getCreated() == null ? null : getCreated().getTime())
                .set(ESCALATION_OVERRIDE_FIELD, getEscalationOverride())
                .set(EXPIRATION_IN_MINUTES_FIELD, getExpirationInMinutes())
                .set(TERMINATED_FIELD, getTerminated() != null ? getTerminated().getTime() : null)
                .set(INCIDENT_FIELD, getIncident())
                .set(OTHER_RESPONSE_COUNT_FIELD, getOtherResponseCount())
                .set(OVERRIDE_DEVICE_RESTRICTIONS_FIELD, getOverrideDeviceRestrictions())
                .set(PRIORITY_FIELD, getGenericEnum(getPriority()))
                .set(REQUIRE_PHONE_PASSWORD_FIELD, getRequirePhonePassword())
                .set(RESPONSE_COUNTS_ENABLED_FIELD, getResponseCountsEnabled())
                .set(REQUEST_ID_FIELD, getRequestId() != null ? getRequestId().toString() : null)
                .set(STATUS_FIELD, getGenericEnum(getStatus()))
                .set(VOICEMAIL_OPTIONS_FIELD, getVoicemailOptions() != null ? getVoicemailOptions().getGenericRecord()
                        : null)
                .set(SENDER_OVERRIDES_FIELD,
                        getSenderOverrides() != null ? getSenderOverrides().getGenericRecord() : null)
                .set(PROPERTIES_FIELD, mapToJson(getProperties()))
                .set(CONFERENCE_FIELD, getConference() != null ? getConference().getGenericRecord() : null)
                .set(FORM_FIELD, getForm() != null ? getForm().getGenericRecord() : null)
                .set(PLAN_FIELD, getPlan() != null ? getPlan().getGenericRecord() : null)
                .set(SUBMITTER_FIELD, getSubmitter() != null ? getSubmitter().getGenericRecord() : null)
                .set(INTEGRATION_FIELD, getIntegration() != null ? getIntegration().getGenericRecord() : null)
                .set(REVISION_FIELD, getRevision())
                .set(ATTACHMENT_FIELD, getAttachments() != null ? getAttachments().getGenericRecord() : null)
                .set(CHOICES_FIELD, getChoices() == null ? null : toGenericRecordsList(getChoices()))
                .set(RECIPIENTS_FIELD, getRecipients() == null ? null : toGenericRecordsList(getRecipients()))
                .build();
    }

    /**
     * Returns null when there are no properties rather than calling mapToJson. The output is the
     * same JSON form that setProperties(String) accepts.
     */
    public String getPropertiesAsJson() {
        return properties == null ? null : mapToJson(properties);
    }

    /**
     * A map of event properties set when an event is submitted.
     */
    public void setProperties(java.util.Map<String, Object> properties) {
        this.properties = properties;
    }

    /**
     * A map of event properties set when an event is submitted.
     */
    public void setProperties(String serializedProperties) {
        properties = serializedProperties == null ? null : XAvroGenericRecord.mapFromJson(serializedProperties);
    }

    /**
     * Lombok completes the remaining builder fields and methods.
     */
    public static class EventBuilder {

        /**
         * Hand-written so that Lombok keeps its generated builder but the builder also gains the
         * String overload below. Lombok does not generate a setter it already finds here.
         */
        public EventBuilder properties(java.util.Map<String, Object> properties) {
            this.properties = properties;
            return this;
        }

        /**
         * Unlike setProperties(String), this passes the string to mapFromJson even when it is
         * null, so the result for null depends on that method.
         */
        public EventBuilder properties(String propertiesAsString) {
            properties = XAvroGenericRecord.mapFromJson(propertiesAsString);
            return this;
        }

        /**
         * Hand-written in place of the Lombok builder toString; it lists every builder field in
         * declaration order. The label text in the string is fixed, so it does not follow this
         * class's package if the package changes.
         */
        @Override
        public String toString() {
            return "com.quabelor.messaging.schema.revisions.v3.Event.EventBuilder(id=" + id + ", eventId=" + eventId
                    + ", eventType=" + eventType + ", systemEventType=" + systemEventType + ", bypassPhoneIntro="
                    + bypassPhoneIntro + ", created=" + created + ", escalationOverride=" + escalationOverride
                    + ", expirationInMinutes=" + expirationInMinutes + ", terminated=" + terminated + ", incident="
                    + incident + ", otherResponseCount=" + otherResponseCount + ", overrideDeviceRestrictions="
                    + overrideDeviceRestrictions + ", priority=" + priority + ", requirePhonePassword="
                    + requirePhonePassword + ", responseCountsEnabled=" + responseCountsEnabled + ", requestId="
                    + requestId + ", status=" + status + ", voicemailOptions=" + voicemailOptions + ", senderOverrides="
                    + senderOverrides + ", properties=" + properties + ", conference=" + conference + ", form=" + form
                    + ", plan=" + plan + ", submitter=" + submitter + ", integration=" + integration + ", revision="
                    + revision + ", attachments=" + attachments + ", choices=" + choices + ", recipients=" + recipients
                    + ")";
        }
    }

}
