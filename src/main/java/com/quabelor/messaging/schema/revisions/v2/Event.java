package com.quabelor.messaging.schema.revisions.v2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.revisions.v1.ResponseChoice;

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
 * Event records represent events that have taken place (or are taking place).
 */
@Getter
@Setter
@EqualsAndHashCode
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class Event implements XAvroGenericRecord {

  /**
   * The ID of this event.
   */
  private UUID id;

  /**
   * The event ID, defined by the creator of the event.
   */
  private String eventId;

  /**
   * Whether to bypass introductory phone messages.
   */
  private Boolean bypassPhoneIntro;

  /**
   * The date and time this event was created.
   */
  private Date created;

  /**
   * Whether the next stage of the escalation plan is automatically triggered.
   */
  private Boolean escalationOverride;

  /**
   * How long to wait before escalating to the next device in the plan.
   */
  private Integer expirationInMinutes;

  /**
   * The date and time this event was terminated.
   */
  private Date terminated;

  /**
   * The incident ID, defined by the creator of the event.
   */
  private String incident;

  /**
   * The count of other responses.
   */
  private Integer otherResponseCount;

  /**
   * Whether to override device restrictions.
   */
  private Boolean overrideDeviceRestrictions;

  /**
   * The event priority.
   */
  private EventPriority priority;

  /**
   * Whether a phone password is required to respond to this event.
   */
  private Boolean requirePhonePassword;

  /**
   * Whether response counts are enabled for this event.
   */
  private Boolean responseCountsEnabled;

  /**
   * The request ID provided in the request for delivery.
   */
  private UUID requestId;

  /**
   * The status of the event.
   */
  private EventStatus status;

  /**
   * The voicemail options for this event.
   */
  private VoicemailOptions voicemailOptions;

  /**
   * Overrides for the sender of an event.
   */
  private SenderOverrides senderOverrides;

  /**
   * The properties to set for use in dynamic text.
   *
   * The properties are held as a Map; {@link #getPropertiesAsJson()} returns them as a JSON-serialized String.
   */
  private Map<String, Object> properties;

  /**
   * The conference bridge associated with the event.
   */
  private ConferenceReference conference;

  /**
   * The source of the event.
   */
  private FormReference form;

  /**
   * The source of the event.
   */
  private PersonReference submitter;

  /**
   * The source of the event.
   */
  private IntegrationReference integration;

  /**
   * The revision number of this event.
   */
  private Long revision;

  /**
   * The response choices selected for this event's plan.
   */
  private List<ResponseChoice> choices;

  @Override
  public GenericRecord getGenericRecord() {

    // Every field must exist in the schema returned by getSchema(); setting a name the schema
    // lacks makes the builder throw.
    return new GenericRecordBuilder(getSchema())
          .set("id", getId())
          .set("eventId", getEventId())
          .set("bypassPhoneIntro", getBypassPhoneIntro())
          .set("created", getCreated() == null ? null : getCreated().getTime())
          .set("escalationOverride", getEscalationOverride())
          .set("expirationInMinutes", getExpirationInMinutes())
          .set("terminated", getTerminated() != null ? getTerminated().getTime() : null)
          .set("incident", getIncident())
          .set("otherResponseCount", getOtherResponseCount())
          .set("overrideDeviceRestrictions", getOverrideDeviceRestrictions())
          .set("priority", getGenericEnum(getPriority()))
          .set("requirePhonePassword", getRequirePhonePassword())
          .set("responseCountsEnabled", getResponseCountsEnabled())
          .set("requestId", getRequestId() != null ? getRequestId().toString() : null)
          .set("status", getGenericEnum(getStatus()))
          .set("voicemailOptions", getVoicemailOptions() != null ? getVoicemailOptions().getGenericRecord() : null)
          .set("senderOverrides", getSenderOverrides() != null ? getSenderOverrides().getGenericRecord() : null)
          .set("properties", mapToJson(getProperties()))
          .set("conference", getConference() != null ? getConference().getGenericRecord() : null)
          .set("form", getForm() != null ? getForm().getGenericRecord() : null)
          .set("submitter", getSubmitter() != null ? getSubmitter().getGenericRecord() : null)
          .set("integration", getIntegration() != null ? getIntegration().getGenericRecord() : null)
          .set("revision", getRevision())
          .set("choices", getChoices() == null ? null : toGenericRecordsList(getChoices()))
          .build();
  }

  /**
   * Builds an event from an Avro record, the inverse of getGenericRecord(); nested records are
   * turned back into their reference types and dates back from epoch milliseconds.
   */
  public Event(@NonNull final GenericRecord record) {

    id = getSafeUUIDValue(record.get("id"));
    eventId = getSafeStringValue(record.get("eventId"));
    bypassPhoneIntro = getSafeBooleanValue(record.get("bypassPhoneIntro"));
    created = getSafeDateValue(record.get("created"));
    escalationOverride = getSafeBooleanValue(record.get("escalationOverride"));
    expirationInMinutes = getSafeIntValue(record.get("expirationInMinutes"));
    terminated = getSafeDateValue(record.get("terminated"));
    incident = getSafeStringValue(record.get("incident"));
    otherResponseCount = getSafeIntValue(record.get("otherResponseCount"));
    overrideDeviceRestrictions = getSafeBooleanValue(record.get("overrideDeviceRestrictions"));
    priority = getSafeEnumValue(EventPriority.class, record.get("priority"));
    requirePhonePassword = getSafeBooleanValue(record.get("requirePhonePassword"));
    responseCountsEnabled = getSafeBooleanValue(record.get("responseCountsEnabled"));
    requestId = getSafeUUIDValue(record.get("requestId"));
    status = getSafeEnumValue(EventStatus.class, record.get("status"));
    voicemailOptions = getSafeReferenceValue(record.get("voicemailOptions"), VoicemailOptions.class);
    senderOverrides = getSafeReferenceValue(record.get("senderOverrides"), SenderOverrides.class);
    // The raw value is read as a string before parsing, so the JSON written by getGenericRecord()
    // round-trips into a map.
    properties = XAvroGenericRecord.mapFromJson(getSafeStringValue(record.get("properties")));
    conference = getSafeReferenceValue(record.get("conference"), ConferenceReference.class);
    form = getSafeReferenceValue(record.get("form"), FormReference.class);
    submitter = getSafeReferenceValue(record.get("submitter"), PersonReference.class);
    integration = getSafeReferenceValue(record.get("integration"), IntegrationReference.class);
    revision = getSafeLongValue(record.get("revision"));
    // The unchecked cast assumes the "choices" field holds a List of GenericRecord; any other list
    // type fails here or inside the conversion rather than at the cast.
    choices = toXAvroGenericRecordsList((List<GenericRecord>) record.get("choices"), ResponseChoice.class);
  }

  /**
   * Copy constructor.
   */
  public Event(@NonNull final Event other) {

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
    // Copies entries into a new map, so adding or removing keys on the copy leaves the source
    // untouched; the values themselves are shared. Entries holding a null value are copied as
    // well.
    this.properties = other.getProperties() == null ? null :
          new HashMap<>(other.getProperties());      // copy of the map
    this.conference = other.getConference();
    this.form = other.getForm();
    this.submitter = other.getSubmitter();
    this.integration = other.getIntegration();
    this.revision = other.getRevision();
    // Each choice goes through the ResponseChoice copy constructor, so the list and its elements
    // are new; the other reference fields above are shared with the source event.
    this.choices = other.getChoices() == null ? null :
          other.getChoices().stream().map(ResponseChoice::new).collect(Collectors.toList());       // deep copy
  }

  /**
   * @return The serialized properties of this {@link Event}.
   */
  public String getPropertiesAsJson() {
    // Returns null rather than an empty JSON object when no properties are set.
    return properties == null ? null : mapToJson(properties);
  }

  /**
   * Sets the properties on this {@link Event}.
   */
  public void setProperties(Map<String, Object> properties) {
    // Stores the caller's map without copying, so later changes to that map show through this
    // event.
    this.properties = properties;
  }

  /**
   * Sets the properties on this {@link Event} from a serialized JSON object String.
   */
  public void setProperties(String serializedProperties) {
    // A null string clears the properties instead of being handed to the JSON parser.
    this.properties = serializedProperties == null ? null : XAvroGenericRecord.mapFromJson(serializedProperties);
  }

  /**
   * Adds a string overload alongside the builder's map-based properties method, so a builder can
   * take either form.
   */
  public static class EventBuilder {

    public EventBuilder properties(Map<String, Object> properties) {
      this.properties = properties;
      return this;
    }

    /**
     * Sets the properties from a serialized JSON object String.
     */
    public EventBuilder properties(String propertiesAsString) {
      // Unlike setProperties(String), a null string is passed straight to the parser here rather
      // than short-circuited to null.
      properties = XAvroGenericRecord.mapFromJson(propertiesAsString);
      return this;
    }
  }
}
