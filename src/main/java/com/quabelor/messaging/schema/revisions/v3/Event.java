/*
 * Holds one revision-three event as a mutable bean and converts it to and from an Avro
 * GenericRecord. The GenericRecord constructor reads each named field through helpers from
 * XAvroGenericRecord. getGenericRecord writes the same names back: dates become epoch
 * milliseconds, enums become Avro enum values, nested references become their own records, and the
 * properties map becomes a JSON string. A copy constructor and a hand-written builder give two
 * more ways to create instances. The builder's build call relies on the all-arguments constructor,
 * whose parameter order is the field declaration order.
 */
package com.quabelor.messaging.schema.revisions.v3;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.revisions.v1.ResponseChoice;
import com.quabelor.messaging.schema.revisions.v2.ConferenceReference;
import com.quabelor.messaging.schema.revisions.v2.EventPriority;
import com.quabelor.messaging.schema.revisions.v2.EventStatus;
import com.quabelor.messaging.schema.revisions.v2.FormReference;
import com.quabelor.messaging.schema.revisions.v2.IntegrationReference;
import com.quabelor.messaging.schema.revisions.v2.PersonReference;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

/**
 * Jackson skips JSON properties that have no matching member instead of failing, so input with
 * extra keys still deserializes. Equality and hash code cover every field, including the mutable
 * properties map and choices list, so changing either after the event is stored in a hash-based
 * collection changes its hash.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class Event implements XAvroGenericRecord {

    /**
     * Avro field names used both by the GenericRecord constructor for reading and by
     * getGenericRecord for writing. Each must match a field of the schema returned by getSchema,
     * or the builder's set call for that name throws.
     */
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
    private static final String SUBMITTER_FIELD = "submitter";
    private static final String INTEGRATION_FIELD = "integration";
    private static final String REVISION_FIELD = "revision";
    private static final String CHOICES_FIELD = "choices";

    /**
     * The declaration order of these fields fixes the parameter order of the Lombok all-arguments
     * constructor, which EventBuilder.build calls by position. Reordering, adding or removing a
     * field means changing that call the same way. Several neighbouring fields share a type such
     * as Boolean or Integer, so a mismatch can still compile and silently swap values.
     */
    private UUID id;
    private String eventId;
    private EventType eventType;
    private SystemEventType systemEventType;
    private Boolean bypassPhoneIntro;
    private Date created;
    private Boolean escalationOverride;
    private Integer expirationInMinutes;
    private Date terminated;
    private String incident;
    private Integer otherResponseCount;
    private Boolean overrideDeviceRestrictions;
    private EventPriority priority;
    private Boolean requirePhonePassword;
    private Boolean responseCountsEnabled;
    private UUID requestId;
    private EventStatus status;
    private VoicemailOptions voicemailOptions;
    private SenderOverrides senderOverrides;
    private Map<String, Object> properties;
    private ConferenceReference conference;
    private FormReference form;
    private PersonReference submitter;
    private IntegrationReference integration;
    private Long revision;
    private List<ResponseChoice> choices;

    /**
     * Copies another event field by field; Lombok makes a null argument throw NullPointerException
     * before any field is assigned. Only the properties map and the choices list get new
     * containers. Dates, UUIDs and nested reference objects stay the same instances as in the
     * source, so mutating a shared Date through one event shows in the other.
     */
    public Event(@NonNull Event other) {
        this.id = other.getId();
        this.eventId = other.getEventId();
        this.eventType = other.eventType;
        this.systemEventType = other.systemEventType;
        this.bypassPhoneIntro = other.getBypassPhoneIntro();
        this.created = other.getCreated();
        this.escalationOverride = other.getEscalationOverride();
        this.expirationInMinutes = other.getExpirationInMinutes();
        this.terminated = other.getTerminated();
        this.incident = other.getIncident();
        this.otherResponseCount = other.getOtherResponseCount();
        this.overrideDeviceRestrictions = other.getOverrideDeviceRestrictions();
        this.priority = other.getPriority();
        this.requirePhonePassword = other.getRequirePhonePassword();
        this.responseCountsEnabled = other.getResponseCountsEnabled();
        this.requestId = other.getRequestId();
        this.status = other.getStatus();
        this.voicemailOptions = other.getVoicemailOptions();
        this.senderOverrides = other.getSenderOverrides();
        // A new HashMap is built, so later puts on either event do not reach the other.
        // The values themselves are shared, not copied. Null values are copied as they are.
        this.properties = other.getProperties() == null ? null : new HashMap<>(other.getProperties());
        this.conference = other.getConference();
        this.form = other.getForm();
        this.submitter = other.getSubmitter();
        this.integration = other.getIntegration();
        this.revision = other.getRevision();
        // Builds a new list and passes each element to the ResponseChoice constructor that takes
        // another choice, so the copy holds distinct ResponseChoice objects. A null list stays
        // null, while an empty list becomes a new empty list.
        this.choices = other.getChoices() == null ? null : other.getChoices().stream().map(ResponseChoice::new).collect(Collectors.toList());
    }

    /**
     * Decodes a record written against this schema, leaving the conversion of each raw Avro value
     * to the getSafe helpers inherited from XAvroGenericRecord. Lombok rejects a null record with
     * NullPointerException before any field is read.
     */
    public Event(@NonNull GenericRecord record) {
        this.id = getSafeUUIDValue(record.get(ID_FIELD));
        this.eventId = getSafeStringValue(record.get(EVENT_ID_FIELD));
        this.eventType = getSafeEnumValue(EventType.class, record.get(EVENT_TYPE_FIELD));
        this.systemEventType = getSafeEnumValue(SystemEventType.class, record.get(SYSTEM_EVENT_TYPE_FIELD));
        this.bypassPhoneIntro = getSafeBooleanValue(record.get(BYPASS_PHONE_INTRO_FIELD));
        this.created = getSafeDateValue(record.get(CREATED_FIELD));
        this.escalationOverride = getSafeBooleanValue(record.get(ESCALATION_OVERRIDE_FIELD));
        this.expirationInMinutes = getSafeIntValue(record.get(EXPIRATION_IN_MINUTES_FIELD));
        this.terminated = getSafeDateValue(record.get(TERMINATED_FIELD));
        this.incident = getSafeStringValue(record.get(INCIDENT_FIELD));
        this.otherResponseCount = getSafeIntValue(record.get(OTHER_RESPONSE_COUNT_FIELD));
        this.overrideDeviceRestrictions = getSafeBooleanValue(record.get(OVERRIDE_DEVICE_RESTRICTIONS_FIELD));
        this.priority = getSafeEnumValue(EventPriority.class, record.get(PRIORITY_FIELD));
        this.requirePhonePassword = getSafeBooleanValue(record.get(REQUIRE_PHONE_PASSWORD_FIELD));
        this.responseCountsEnabled = getSafeBooleanValue(record.get(RESPONSE_COUNTS_ENABLED_FIELD));
        this.requestId = getSafeUUIDValue(record.get(REQUEST_ID_FIELD));
        this.status = getSafeEnumValue(EventStatus.class, record.get(STATUS_FIELD));
        this.voicemailOptions = getSafeReferenceValue(record.get(VOICEMAIL_OPTIONS_FIELD), VoicemailOptions.class);
        this.senderOverrides = getSafeReferenceValue(record.get(SENDER_OVERRIDES_FIELD), SenderOverrides.class);
        // In Avro the properties travel as one JSON string, so the value is first read as a string
        // and then parsed into a map by mapFromJson.
        this.properties = XAvroGenericRecord.mapFromJson(getSafeStringValue(record.get(PROPERTIES_FIELD)));
        this.conference = getSafeReferenceValue(record.get(CONFERENCE_FIELD), ConferenceReference.class);
        this.form = getSafeReferenceValue(record.get(FORM_FIELD), FormReference.class);
        this.submitter = getSafeReferenceValue(record.get(SUBMITTER_FIELD), PersonReference.class);
        this.integration = getSafeReferenceValue(record.get(INTEGRATION_FIELD), IntegrationReference.class);
        this.revision = getSafeLongValue(record.get(REVISION_FIELD));
        // The raw cast requires the choices value to be a java.util.List or null; any other type
        // throws ClassCastException here. The helper turns the list's records into ResponseChoice
        // objects.
        this.choices = this.toXAvroGenericRecordsList((List) record.get(CHOICES_FIELD), ResponseChoice.class);
    }

    /**
     * Returns an empty builder; every field left unset builds as null.
     */
    public static EventBuilder builder() {
        return new EventBuilder();
    }

    @Override
    public GenericRecord getGenericRecord() {
        // Builds the record against getSchema. Avro's builder checks each value as it is set, so a
        // null put into a field whose schema does not allow null throws here rather than at
        // serialization. Dates become epoch milliseconds, so a created date one second after the
        // epoch is written as 1000. requestId is written as its string form, while id is passed as
        // the UUID object itself. Enums go through getGenericEnum, and nested references and
        // choices go through their own getGenericRecord conversions, with null staying null.
        return new GenericRecordBuilder(getSchema())
                .set(ID_FIELD, getId())
                .set(EVENT_ID_FIELD, getEventId())
                .set(EVENT_TYPE_FIELD, this.getGenericEnum(getEventType()))
                .set(SYSTEM_EVENT_TYPE_FIELD, this.getGenericEnum(getSystemEventType()))
                .set(BYPASS_PHONE_INTRO_FIELD, getBypassPhoneIntro())
                .set(CREATED_FIELD, getCreated() == null ? null : getCreated().getTime())
                .set(ESCALATION_OVERRIDE_FIELD, getEscalationOverride())
                .set(EXPIRATION_IN_MINUTES_FIELD, getExpirationInMinutes())
                .set(TERMINATED_FIELD, getTerminated() != null ? getTerminated().getTime() : null)
                .set(INCIDENT_FIELD, getIncident())
                .set(OTHER_RESPONSE_COUNT_FIELD, getOtherResponseCount())
                .set(OVERRIDE_DEVICE_RESTRICTIONS_FIELD, getOverrideDeviceRestrictions())
                .set(PRIORITY_FIELD, this.getGenericEnum(getPriority()))
                .set(REQUIRE_PHONE_PASSWORD_FIELD, getRequirePhonePassword())
                .set(RESPONSE_COUNTS_ENABLED_FIELD, getResponseCountsEnabled())
                .set(REQUEST_ID_FIELD, getRequestId() != null ? getRequestId().toString() : null)
                .set(STATUS_FIELD, this.getGenericEnum(getStatus()))
                .set(VOICEMAIL_OPTIONS_FIELD, getVoicemailOptions() != null ? getVoicemailOptions().getGenericRecord() : null)
                .set(SENDER_OVERRIDES_FIELD, getSenderOverrides() != null ? getSenderOverrides().getGenericRecord() : null)
                .set(PROPERTIES_FIELD, mapToJson(getProperties()))
                .set(CONFERENCE_FIELD, getConference() != null ? getConference().getGenericRecord() : null)
                .set(FORM_FIELD, getForm() != null ? getForm().getGenericRecord() : null)
                .set(SUBMITTER_FIELD, getSubmitter() != null ? getSubmitter().getGenericRecord() : null)
                .set(INTEGRATION_FIELD, getIntegration() != null ? getIntegration().getGenericRecord() : null)
                .set(REVISION_FIELD, getRevision())
                .set(CHOICES_FIELD, getChoices() == null ? null : this.toGenericRecordsList(getChoices()))
                .build();
    }

    /**
     * Returns the properties map serialized to JSON, or null when no map is set. An empty map is
     * still serialized rather than treated as absent.
     */
    public String getPropertiesAsJson() {
        return this.properties == null ? null : mapToJson(this.properties);
    }

    /**
     * Because a setProperties method is written here, Lombok does not generate its own setter for
     * this field. The map is stored as given, not copied, so later changes by the caller show in
     * the event.
     */
    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    /**
     * Overload that parses a JSON string into the map, while a null string clears the properties.
     * Both overloads take a reference type, so a call with a bare null literal does not compile
     * and must be cast to choose one.
     */
    public void setProperties(String serializedProperties) {
        this.properties = serializedProperties == null ? null : XAvroGenericRecord.mapFromJson(serializedProperties);
    }

    /**
     * Hand-written fluent builder: each setter stores its argument and returns the same builder so
     * calls can chain. build may be called more than once, each time producing a new event from
     * the current values. Maps and lists passed in are kept by reference, so the built event
     * shares them with the caller.
     */
    public static class EventBuilder {

        private UUID id;
        private String eventId;
        private EventType eventType;
        private SystemEventType systemEventType;
        private Boolean bypassPhoneIntro;
        private Date created;
        private Boolean escalationOverride;
        private Integer expirationInMinutes;
        private Date terminated;
        private String incident;
        private Integer otherResponseCount;
        private Boolean overrideDeviceRestrictions;
        private EventPriority priority;
        private Boolean requirePhonePassword;
        private Boolean responseCountsEnabled;
        private UUID requestId;
        private EventStatus status;
        private VoicemailOptions voicemailOptions;
        private SenderOverrides senderOverrides;
        private Map<String, Object> properties;
        private ConferenceReference conference;
        private FormReference form;
        private PersonReference submitter;
        private IntegrationReference integration;
        private Long revision;
        private List<ResponseChoice> choices;

        /**
         * Package-private, so code outside this package obtains a builder through Event.builder().
         */
        EventBuilder() {
        }

        public EventBuilder id(UUID id) {
            this.id = id;
            return this;
        }

        public EventBuilder eventId(String eventId) {
            this.eventId = eventId;
            return this;
        }

        public EventBuilder eventType(EventType eventType) {
            this.eventType = eventType;
            return this;
        }

        public EventBuilder systemEventType(SystemEventType systemEventType) {
            this.systemEventType = systemEventType;
            return this;
        }

        public EventBuilder bypassPhoneIntro(Boolean bypassPhoneIntro) {
            this.bypassPhoneIntro = bypassPhoneIntro;
            return this;
        }

        public EventBuilder created(Date created) {
            this.created = created;
            return this;
        }

        public EventBuilder escalationOverride(Boolean escalationOverride) {
            this.escalationOverride = escalationOverride;
            return this;
        }

        public EventBuilder expirationInMinutes(Integer expirationInMinutes) {
            this.expirationInMinutes = expirationInMinutes;
            return this;
        }

        public EventBuilder terminated(Date terminated) {
            this.terminated = terminated;
            return this;
        }

        public EventBuilder incident(String incident) {
            this.incident = incident;
            return this;
        }

        public EventBuilder otherResponseCount(Integer otherResponseCount) {
            this.otherResponseCount = otherResponseCount;
            return this;
        }

        public EventBuilder overrideDeviceRestrictions(Boolean overrideDeviceRestrictions) {
            this.overrideDeviceRestrictions = overrideDeviceRestrictions;
            return this;
        }

        public EventBuilder priority(EventPriority priority) {
            this.priority = priority;
            return this;
        }

        public EventBuilder requirePhonePassword(Boolean requirePhonePassword) {
            this.requirePhonePassword = requirePhonePassword;
            return this;
        }

        public EventBuilder responseCountsEnabled(Boolean responseCountsEnabled) {
            this.responseCountsEnabled = responseCountsEnabled;
            return this;
        }

        public EventBuilder requestId(UUID requestId) {
            this.requestId = requestId;
            return this;
        }

        public EventBuilder status(EventStatus status) {
            this.status = status;
            return this;
        }

        public EventBuilder voicemailOptions(VoicemailOptions voicemailOptions) {
            this.voicemailOptions = voicemailOptions;
            return this;
        }

        public EventBuilder senderOverrides(SenderOverrides senderOverrides) {
            this.senderOverrides = senderOverrides;
            return this;
        }

        public EventBuilder properties(Map<String, Object> properties) {
            this.properties = properties;
            return this;
        }

        /**
         * Parses the string with mapFromJson at the time of the call. Unlike
         * setProperties(String), it has no null check here, so a null string is handed to
         * mapFromJson as it is.
         */
        public EventBuilder properties(String propertiesAsString) {
            this.properties = XAvroGenericRecord.mapFromJson(propertiesAsString);
            return this;
        }

        public EventBuilder conference(ConferenceReference conference) {
            this.conference = conference;
            return this;
        }

        public EventBuilder form(FormReference form) {
            this.form = form;
            return this;
        }

        public EventBuilder submitter(PersonReference submitter) {
            this.submitter = submitter;
            return this;
        }

        public EventBuilder integration(IntegrationReference integration) {
            this.integration = integration;
            return this;
        }

        public EventBuilder revision(Long revision) {
            this.revision = revision;
            return this;
        }

        /**
         * The list is kept as given; build does not copy the choices the way the copy constructor
         * does.
         */
        public EventBuilder choices(List<ResponseChoice> choices) {
            this.choices = choices;
            return this;
        }

        /**
         * Arguments are passed by position in the same order as the fields of Event, so that list
         * and this call must change together.
         */
        public Event build() {
            return new Event(id, eventId, eventType, systemEventType, bypassPhoneIntro, created, escalationOverride, expirationInMinutes, terminated,
                    incident, otherResponseCount, overrideDeviceRestrictions, priority, requirePhonePassword, responseCountsEnabled, requestId, status,
                    voicemailOptions, senderOverrides, properties, conference, form, submitter, integration, revision, choices);
        }

        /**
         * Lists every builder value after the fully qualified class name, including the whole
         * properties map and choices list through their own toString, so the result can be long.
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
                    + ", submitter=" + submitter + ", integration=" + integration + ", revision=" + revision
                    + ", choices=" + choices + ")";
        }
    }
}
