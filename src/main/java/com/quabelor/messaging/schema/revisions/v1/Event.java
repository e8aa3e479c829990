/*
 * Event is a data object that converts in both directions between an Avro GenericRecord and a Java
 * object, and Lombok generates its accessors, builder and constructors. The GenericRecord
 * constructor reads each field through helpers inherited from XAvroGenericRecord and builds nested
 * records with their own GenericRecord constructors. getGenericRecord reverses this. It turns
 * UUIDs into strings, dates into epoch milliseconds, enums into Avro enum values and nested
 * objects into their own records. The properties map is held as a Map in Java but travels as a
 * JSON string in the record.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quabelor.messaging.schema.XAvroGenericRecord;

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
 * Lombok adds getters, setters, an equals/hashCode over every field, a builder, and all-args and
 * no-arg constructors. Lombok does not generate a setter or builder method when a method of that
 * name already exists, so the hand-written properties overloads below take the place of the
 * generated ones. Jackson skips JSON keys that have no matching field instead of failing.
 */
@Getter
@Setter
@EqualsAndHashCode
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class Event implements XAvroGenericRecord {
    private UUID id; 
    private String eventId;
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
   
    /**
     * In the Avro record this field is one JSON string, and it is parsed back into a map when the
     * record is read.
     */
    private Map<String, Object> properties;
    private ConferenceReference conference;
    private FormReference form;
    private PersonReference submitter;
    private IntegrationReference integration;
    private Long revision;

    private List<ResponseChoice> choices;

    /**
     * Most fields are copied by reference, so the Date, nested reference and options objects are
     * shared with the source. Mutating one of them through either event is visible through both.
     * Only properties and choices get new containers.
     */
    public Event(@NonNull Event other) {
        this.id = other.getId();
        this.eventId = other.getEventId();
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
        // The copy gets its own map, so adding or removing keys on either event does not affect
        // the other. The values themselves are shared, not cloned. Null values are copied as they
        // are.
        this.properties = other.getProperties() == null ? null : new HashMap<>(other.getProperties());
        this.conference = other.getConference();
        this.form = other.getForm();
        this.submitter = other.getSubmitter();
        this.integration = other.getIntegration();
        this.revision = other.getRevision();
        // A new list is built, and each ResponseChoice is copied through its copy constructor.
        // Changes to the copy's choices therefore do not reach the source.
        this.choices = other.getChoices() == null ? null : other.getChoices().stream().map(ResponseChoice::new).collect(Collectors.toList());
    }

    /**
     * Each nested record field is cast straight to GenericRecord, so a value of any other type
     * throws ClassCastException. A null nested value leaves the field null.
     */
    public Event(@NonNull GenericRecord record) {
        this.id = getSafeUUIDValue(record.get("id"));
        this.eventId = getSafeStringValue(record.get("eventId"));
        this.bypassPhoneIntro = getSafeBooleanValue(record.get("bypassPhoneIntro"));
        this.created = getSafeDateValue(record.get("created"));
        this.escalationOverride = getSafeBooleanValue(record.get("escalationOverride"));
        this.expirationInMinutes = getSafeIntValue(record.get("expirationInMinutes"));
        this.terminated = getSafeDateValue(record.get("terminated"));
        this.incident = getSafeStringValue(record.get("incident"));
        this.otherResponseCount = getSafeIntValue(record.get("otherResponseCount"));
        this.overrideDeviceRestrictions = getSafeBooleanValue(record.get("overrideDeviceRestrictions"));
        this.priority = getSafeEnumValue(EventPriority.class, record.get("priority"));
        this.requirePhonePassword = getSafeBooleanValue(record.get("requirePhonePassword"));
        this.responseCountsEnabled = getSafeBooleanValue(record.get("responseCountsEnabled"));
        this.requestId = getSafeUUIDValue(record.get("requestId"));
        this.status = getSafeEnumValue(EventStatus.class, record.get("status"));
        GenericRecord avroVoicemailOptions = (GenericRecord) record.get("voicemailOptions");
        this.voicemailOptions = avroVoicemailOptions != null ? new VoicemailOptions(avroVoicemailOptions) : null;
        GenericRecord avroSenderOverrides = (GenericRecord) record.get("senderOverrides");
        this.senderOverrides = avroSenderOverrides != null ? new SenderOverrides(avroSenderOverrides) : null;
        // The record carries properties as a JSON string, which is parsed into a map here.
        this.properties = XAvroGenericRecord.mapFromJson(getSafeStringValue(record.get("properties")));
        GenericRecord avroConference = (GenericRecord) record.get("conference");
        this.conference = avroConference != null ? new ConferenceReference(avroConference) : null;
        GenericRecord avroForm = (GenericRecord) record.get("form");
        this.form = avroForm != null ? new FormReference(avroForm) : null;
        GenericRecord avroSubmitter = (GenericRecord) record.get("submitter");
        this.submitter = avroSubmitter != null ? new PersonReference(avroSubmitter) : null;
        GenericRecord avroIntegration = (GenericRecord) record.get("integration");
        this.integration = avroIntegration != null ? new IntegrationReference(avroIntegration) : null;
        this.revision = getSafeLongValue(record.get("revision"));
        // The list is cast without element types, and its elements are turned into ResponseChoice
        // instances by the inherited helper.
        this.choices = toXAvroGenericRecordsList((List)record.get("choices"), ResponseChoice.class);
    }

    /**
     * id and created are dereferenced without null checks, so both must be set or this throws
     * NullPointerException. Every other nullable field maps to null. For example, a created of one
     * second past the epoch is written as 1000, and a null terminated is written as null.
     */
    @Override
    public GenericRecord getGenericRecord(){
        return new GenericRecordBuilder(getSchema())
            .set("id", this.id.toString())
            .set("eventId", this.eventId)
            .set("bypassPhoneIntro", this.bypassPhoneIntro)
            .set("created", this.created.getTime())
            .set("escalationOverride", this.escalationOverride)
            .set("expirationInMinutes",  this.expirationInMinutes)
            .set("terminated", this.terminated != null ?  this.terminated.getTime() : null)
            .set("incident",  this.incident)
            .set("otherResponseCount",  this.otherResponseCount)
            .set("overrideDeviceRestrictions",  this.overrideDeviceRestrictions)
            .set("priority",  getGenericEnum(this.priority))
            .set("requirePhonePassword",  this.requirePhonePassword)
            .set("responseCountsEnabled",  this.responseCountsEnabled)
            .set("requestId",  this.requestId != null ?  this.requestId.toString() : null)
            .set("status",  getGenericEnum(this.status))
            .set("voicemailOptions",  this.voicemailOptions != null ?  this.voicemailOptions.getGenericRecord() : null)
            .set("senderOverrides",  this.senderOverrides != null ?  this.senderOverrides.getGenericRecord() : null)
            .set("properties",  mapToJson(this.properties))
            .set("conference", this.conference != null ? this.conference.getGenericRecord() : null)
            .set("form", this.form != null ? this.form.getGenericRecord(): null)
            .set("submitter", this.submitter != null ? this.submitter.getGenericRecord() : null)
            .set("integration", this.integration != null ? this.integration.getGenericRecord(): null)
            .set("revision", this.revision)
            .set("choices", this.choices == null ? null : toGenericRecordsList(this.choices))
            .build();
    }

    /**
     * A null map gives null here, whereas getGenericRecord hands the map to mapToJson even when it
     * is null.
     */
    public String getPropertiesAsJson(){
        return this.properties != null ? mapToJson(this.properties) : null;
    }      

    /**
     * This is written by hand because of the String overload below, and it stores the caller's map
     * without copying it.
     */
    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    /**
     * A null string clears the map. Any other string must be a JSON object that mapFromJson can
     * parse.
     */
    public void setProperties(String serializedProperties){
        this.properties = serializedProperties == null ? null : XAvroGenericRecord.mapFromJson(serializedProperties);
    }

    /**
     * Lombok fills in the rest of this builder. Only the properties methods are declared here,
     * because the String overload needs parsing.
     */
    public static class EventBuilder {
        /**
         * The map is kept as given, not copied.
         */
        public EventBuilder properties(Map<String, Object> properties) {
            this.properties = properties;
            return this;
        }

        // Accepts the properties as a serialized JSON object
        public EventBuilder properties(String propertiesAsString) {
            // Unlike setProperties(String), this passes a null string straight to mapFromJson
            // instead of treating it as a null map.
            this.properties = XAvroGenericRecord.mapFromJson(propertiesAsString);
            return this;
        }
    }
}
