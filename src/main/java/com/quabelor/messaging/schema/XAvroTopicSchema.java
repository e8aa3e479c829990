/*
 * Maps each message topic to a table of small integer indexes, each naming the Avro record class
 * that writes the data and the class that reads it. Each enum constant's constructor runs during
 * enum initialization. It checks that all of the topic's registrations share one base type,
 * SpecificRecord or XAvroGenericRecord, and that no index repeats. It then fills two maps: one
 * from index to registration, and one from writer schema back to index. Callers resolve a constant
 * with fromTopicName, then turn an index into a writer or reader schema, or a writer schema into
 * its index. If any check fails, the enum class fails to initialize.
 */
package com.quabelor.messaging.schema;

import com.quabelor.messaging.exception.XAvroException;
import com.quabelor.messaging.exception.XAvroSchemaException;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

import org.apache.avro.Schema;
import org.apache.avro.specific.SpecificData;
import org.apache.avro.specific.SpecificRecord;

/**
 * Represents the mapping between each topic to an indexed list of Avro schemas and the record classes for them.
 * All schemas are registered with an explicit index, which must be unique within a topic.
 */
public enum XAvroTopicSchema {
    /**
     * Indexes 2 and 4 are not registered here, so getWriterSchema(2) and getReaderSchema(4) return
     * null for this topic; indexes need not be contiguous.
     */
    AUDITS("audits",
            register(0, com.quabelor.messaging.schema.audits.v1.EventCreatedAudit.class),
            register(1, com.quabelor.messaging.schema.audits.v1.VendorResponseReceivedAudit.class),
            register(3, com.quabelor.messaging.schema.audits.v2.EventCreatedAudit.class),
            register(5, com.quabelor.messaging.schema.audits.v2.ResponseReceivedAudit.class),
            register(6, com.quabelor.messaging.schema.audits.v2.VendorResponseReceivedAudit.class),
            register(7, com.quabelor.messaging.schema.audits.v2.Trace.class),
            register(8, com.quabelor.messaging.schema.audits.v2.EventCompletedAudit.class),
            register(9, com.quabelor.messaging.schema.audits.v2.EventSuspendedAudit.class),
            register(10, com.quabelor.messaging.schema.audits.v2.EventResumedAudit.class),
            register(11, com.quabelor.messaging.schema.audits.v2.EventTerminatedAudit.class)
    ),
    /**
     * Indexes 0 through 5, with every registration using the same class for writing and reading.
     */
    EVENTS("events",
            register(0, com.quabelor.messaging.schema.events.v1.EventCreatedAudit.class),
            register(1, com.quabelor.messaging.schema.events.v2.EventCreatedAudit.class),
            register(2, com.quabelor.messaging.schema.events.v2.Trace.class),
            register(3, com.quabelor.messaging.schema.events.v2.EventTerminatedAudit.class),
            register(4, com.quabelor.messaging.schema.events.v2.EventSuspendedAudit.class),
            register(5, com.quabelor.messaging.schema.events.v2.EventResumedAudit.class)
    ),
    /**
     * Indexes 0 through 2, with no gap.
     */
    NOTIFICATIONS("notifications",
            register(0, com.quabelor.messaging.schema.notifications.v1.Notification.class),
            register(1, com.quabelor.messaging.schema.notifications.v2.Notification.class),
            register(2, com.quabelor.messaging.schema.notifications.v2.Trace.class)
    ),
    /**
     * Indexes 0 through 18, with no gap. Every class sits in the v1 package, and each index names
     * one class for both writing and reading.
     */
    REMINDERS("reminders",
            register(0, com.quabelor.messaging.schema.reminders.v1.PersonOnCallReminder.class),
            register(1, com.quabelor.messaging.schema.reminders.v1.ShiftStartReminder.class),
            register(2, com.quabelor.messaging.schema.reminders.v1.TrialDeletionReminder.class),
            register(3, com.quabelor.messaging.schema.reminders.v1.TrialExpiryReminder.class),
            register(4, com.quabelor.messaging.schema.reminders.v1.TrialExtendedReminder.class),
            register(5, com.quabelor.messaging.schema.reminders.v1.EventsPropertyIndexerReminder.class),
            register(6, com.quabelor.messaging.schema.reminders.v1.IntegrationBuilderProvisioningReminder.class),
            register(7, com.quabelor.messaging.schema.reminders.v1.CheckEventTimeoutReminder.class),
            register(8, com.quabelor.messaging.schema.reminders.v1.TraceReminder.class),
            register(9, com.quabelor.messaging.schema.reminders.v1.CheckWctpNotificationResponsesReminder.class),
            register(10, com.quabelor.messaging.schema.reminders.v1.ProcessImportDataReminder.class),
            register(11, com.quabelor.messaging.schema.reminders.v1.CheckSnppNotificationResponsesReminder.class),
            register(12, com.quabelor.messaging.schema.reminders.v1.NotificationEventReminder.class),
            register(13, com.quabelor.messaging.schema.reminders.v1.CalendarBasedRotationReminder.class),
            register(14, com.quabelor.messaging.schema.reminders.v1.ScheduledMessageReminder.class),
            register(15, com.quabelor.messaging.schema.reminders.v1.DbSequencerReminder.class),
            register(16, com.quabelor.messaging.schema.reminders.v1.ConferenceStatusReminder.class),
            register(17, com.quabelor.messaging.schema.reminders.v1.AbandonedNotificationCheckReminder.class),
            register(18, com.quabelor.messaging.schema.reminders.v1.SimpleReminder.class)
    ),
    /**
     * Indexes 0 through 3. Index 3 resolves to the VendorResponse schema for both writer and
     * reader.
     */
    RESPONSES("responses",
            register(0, com.quabelor.messaging.schema.responses.v1.Response.class),
            register(1, com.quabelor.messaging.schema.responses.v2.Response.class),
            register(2, com.quabelor.messaging.schema.responses.v2.Trace.class),
            register(3, com.quabelor.messaging.schema.responses.v2.VendorResponse.class)
    ),
    /**
     * Indexes 0 through 28, with no gap. The index does not follow the package version: index 7
     * points back to a v2 class after index 6 named a v3 class. Only the number identifies the
     * schema within this topic.
     */
    REVISIONS("revisions",
            register(0, com.quabelor.messaging.schema.revisions.v1.EventRevision.class),
            register(1, com.quabelor.messaging.schema.revisions.v1.VendorResponseRevision.class),
            register(2, com.quabelor.messaging.schema.revisions.v2.EventRevision.class),
            register(3, com.quabelor.messaging.schema.revisions.v2.VendorResponseRevision.class),
            register(4, com.quabelor.messaging.schema.revisions.v2.ResponseRevision.class),
            register(5, com.quabelor.messaging.schema.revisions.v2.Trace.class),
            register(6, com.quabelor.messaging.schema.revisions.v3.EventRevision.class),
            register(7, com.quabelor.messaging.schema.revisions.v2.OnCallReminderConfigRevision.class),
            register(8, com.quabelor.messaging.schema.revisions.v2.NotificationFilterRevision.class),
            register(9, com.quabelor.messaging.schema.revisions.v2.PersonRevision.class),
            register(10, com.quabelor.messaging.schema.revisions.v2.GroupRevision.class),
            register(11, com.quabelor.messaging.schema.revisions.v2.GroupSupervisorRevision.class),
            register(12, com.quabelor.messaging.schema.revisions.v3.EventAnnotationRevision.class),
            register(13, com.quabelor.messaging.schema.revisions.v2.ShiftRevision.class),
            register(14, com.quabelor.messaging.schema.revisions.v2.ShiftMemberRevision.class),
            register(15, com.quabelor.messaging.schema.revisions.v3.EventMessageRevision.class),
            register(16, com.quabelor.messaging.schema.revisions.v3.ShiftRevision.class),
            register(17, com.quabelor.messaging.schema.revisions.v3.ShiftMemberRevision.class),
            register(18, com.quabelor.messaging.schema.revisions.v4.EventRevision.class),
            register(19, com.quabelor.messaging.schema.revisions.v4.EventAnnotationRevision.class),
            register(20, com.quabelor.messaging.schema.revisions.v3.GroupRevision.class),
            register(21, com.quabelor.messaging.schema.revisions.v3.GroupSupervisorRevision.class),
            register(22, com.quabelor.messaging.schema.revisions.v3.OnCallReminderConfigRevision.class),
            register(23, com.quabelor.messaging.schema.revisions.v4.EventMessageRevision.class),
            register(24, com.quabelor.messaging.schema.revisions.v3.PersonRevision.class),
            register(25, com.quabelor.messaging.schema.revisions.v1.NotificationRevision.class),
            register(26, com.quabelor.messaging.schema.revisions.v4.TemporaryAbsenceRevision.class),
            register(27, com.quabelor.messaging.schema.revisions.v1.ShiftOccurrence.class),
            register(28, com.quabelor.messaging.schema.revisions.v1.ShiftOccurrenceRevision.class)
    ),
    /**
     * Indexes 21 and 23 name two classes, so their reader schema (v3 SimpleJob) differs from their
     * writer schema (v1 and v2 SimpleJob). Index 24 uses v3 SimpleJob for both. getSchemaIndex
     * therefore maps the v3 SimpleJob schema to 24, never to 21 or 23.
     */
    SCHEDULING("scheduling",
            register(0, com.quabelor.messaging.schema.scheduling.v1.DeleteJob.class),
            register(1, com.quabelor.messaging.schema.scheduling.v1.PersonOnCallJob.class),
            register(2, com.quabelor.messaging.schema.scheduling.v1.ScheduleTrigger.class),
            register(3, com.quabelor.messaging.schema.scheduling.v1.ShiftStartJob.class),
            register(4, com.quabelor.messaging.schema.scheduling.v1.TrialDeletionJob.class),
            register(5, com.quabelor.messaging.schema.scheduling.v1.TrialExpiryJob.class),
            register(6, com.quabelor.messaging.schema.scheduling.v1.TrialExtendedJob.class),
            register(7, com.quabelor.messaging.schema.scheduling.v1.EventsPropertyIndexerJob.class),
            register(8, com.quabelor.messaging.schema.scheduling.v1.IntegrationBuilderProvisioningJob.class),
            register(9, com.quabelor.messaging.schema.scheduling.v1.CheckEventTimeoutJob.class),
            register(10, com.quabelor.messaging.schema.scheduling.v1.TraceJob.class),
            register(11, com.quabelor.messaging.schema.scheduling.v1.CheckWctpNotificationResponsesJob.class),
            register(12, com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob.class),
            register(13, com.quabelor.messaging.schema.scheduling.v1.CheckSnppNotificationResponsesJob.class),
            register(14, com.quabelor.messaging.schema.scheduling.v1.NotificationEventJob.class),
            register(15, com.quabelor.messaging.schema.scheduling.v1.CalendarBasedRotationJob.class),
            register(16, com.quabelor.messaging.schema.scheduling.v1.UpdateJob.class),
            register(17, com.quabelor.messaging.schema.scheduling.v1.ScheduledMessageJob.class),
            register(18, com.quabelor.messaging.schema.scheduling.v1.DbSequencerJob.class),
            register(19, com.quabelor.messaging.schema.scheduling.v1.ConferenceStatusJob.class),
            register(20, com.quabelor.messaging.schema.scheduling.v1.AbandonedNotificationCheckJob.class),
            register(21, com.quabelor.messaging.schema.scheduling.v1.SimpleJob.class, com.quabelor.messaging.schema.scheduling.v3.SimpleJob.class),
            register(22, com.quabelor.messaging.schema.scheduling.v1.DeleteAllJob.class),
            register(23, com.quabelor.messaging.schema.scheduling.v2.SimpleJob.class, com.quabelor.messaging.schema.scheduling.v3.SimpleJob.class),

            register(24, com.quabelor.messaging.schema.scheduling.v3.SimpleJob.class),

            register(25, com.quabelor.messaging.schema.scheduling.v2.DeleteJob.class)
    ),
    /**
     * Indexes 0 through 2, with one class per index.
     */
    SMS("sms",
            register(0, com.quabelor.messaging.schema.sms.v1.SMSNotification.class),
            register(1, com.quabelor.messaging.schema.sms.v2.SMSNotification.class),
            register(2, com.quabelor.messaging.schema.sms.v2.Trace.class)
    ),
    /**
     * Two registrations, at 0 and 1.
     */
    VOICE("voice",
            register(0, com.quabelor.messaging.schema.voice.v1.VoiceNotification.class),
            register(1, com.quabelor.messaging.schema.voice.v1.Trace.class)
    ),
    /**
     * Two registrations, at 0 and 1.
     */
    EMAIL("email",
            register(0, com.quabelor.messaging.schema.email.v1.EmailNotification.class),
            register(1, com.quabelor.messaging.schema.email.v1.Trace.class)
    ),
    /**
     * Reuses classes from the sms, voice and email packages under this topic's own numbering. For
     * example, sms.v2.SMSNotification is index 1 in SMS but index 0 here, so an index is
     * meaningful only together with its topic.
     */
    PROTOCOLS("protocols",
            register(0, com.quabelor.messaging.schema.sms.v2.SMSNotification.class),
            register(1, com.quabelor.messaging.schema.voice.v1.VoiceNotification.class),
            register(2, com.quabelor.messaging.schema.protocols.v1.WctpNotification.class),
            register(3, com.quabelor.messaging.schema.protocols.v1.GcmNotification.class),
            register(4, com.quabelor.messaging.schema.email.v1.EmailNotification.class),
            register(5, com.quabelor.messaging.schema.protocols.v1.FaxNotification.class),
            register(6, com.quabelor.messaging.schema.protocols.v1.SnppNotification.class),
            register(7, com.quabelor.messaging.schema.protocols.v1.Trace.class),
            register(8, com.quabelor.messaging.schema.protocols.v1.ConferenceNotification.class),
            register(9, com.quabelor.messaging.schema.protocols.v1.CallToJoinBridgeNotification.class),
            register(10, com.quabelor.messaging.schema.protocols.v1.ApplePushNotification.class)
    ),
    /**
     * Combines audit and revision classes under a separate numbering. For example,
     * audits.v2.EventCreatedAudit is 3 in AUDITS but 2 here. Index 45 is not registered, so
     * lookups for it return null.
     */
    HISTORY("history",
            register(0, com.quabelor.messaging.schema.audits.v1.EventCreatedAudit.class),
            register(1, com.quabelor.messaging.schema.audits.v1.VendorResponseReceivedAudit.class),
            register(2, com.quabelor.messaging.schema.audits.v2.EventCreatedAudit.class),
            register(3, com.quabelor.messaging.schema.audits.v2.ResponseReceivedAudit.class),
            register(4, com.quabelor.messaging.schema.audits.v2.VendorResponseReceivedAudit.class),
            register(5, com.quabelor.messaging.schema.audits.v2.Trace.class),
            register(6, com.quabelor.messaging.schema.audits.v2.EventCompletedAudit.class),
            register(7, com.quabelor.messaging.schema.audits.v2.EventSuspendedAudit.class),
            register(8, com.quabelor.messaging.schema.audits.v2.EventResumedAudit.class),
            register(9, com.quabelor.messaging.schema.audits.v2.EventTerminatedAudit.class),
            register(10, com.quabelor.messaging.schema.revisions.v1.EventRevision.class),
            register(11, com.quabelor.messaging.schema.revisions.v1.VendorResponseRevision.class),
            register(12, com.quabelor.messaging.schema.revisions.v2.EventRevision.class),
            register(13, com.quabelor.messaging.schema.revisions.v2.VendorResponseRevision.class),
            register(14, com.quabelor.messaging.schema.revisions.v2.ResponseRevision.class),
            register(15, com.quabelor.messaging.schema.revisions.v2.Trace.class),
            register(16, com.quabelor.messaging.schema.revisions.v3.EventRevision.class),
            register(17, com.quabelor.messaging.schema.revisions.v2.OnCallReminderConfigRevision.class),
            register(18, com.quabelor.messaging.schema.revisions.v2.NotificationFilterRevision.class),
            register(19, com.quabelor.messaging.schema.revisions.v2.PersonRevision.class),
            register(20, com.quabelor.messaging.schema.revisions.v2.GroupRevision.class),
            register(21, com.quabelor.messaging.schema.revisions.v2.GroupSupervisorRevision.class),
            register(22, com.quabelor.messaging.schema.revisions.v3.EventAnnotationRevision.class),
            register(23, com.quabelor.messaging.schema.revisions.v2.ShiftRevision.class),
            register(24, com.quabelor.messaging.schema.revisions.v2.ShiftMemberRevision.class),
            register(25, com.quabelor.messaging.schema.revisions.v3.EventMessageRevision.class),
            register(26, com.quabelor.messaging.schema.revisions.v3.ShiftRevision.class),
            register(27, com.quabelor.messaging.schema.revisions.v3.ShiftMemberRevision.class),
            register(28, com.quabelor.messaging.schema.revisions.v4.EventRevision.class),
            register(29, com.quabelor.messaging.schema.revisions.v4.EventAnnotationRevision.class),
            register(30, com.quabelor.messaging.schema.revisions.v3.GroupRevision.class),
            register(31, com.quabelor.messaging.schema.revisions.v3.GroupSupervisorRevision.class),
            register(32, com.quabelor.messaging.schema.revisions.v3.OnCallReminderConfigRevision.class),
            register(33, com.quabelor.messaging.schema.revisions.v4.EventMessageRevision.class),
            register(34, com.quabelor.messaging.schema.revisions.v3.PersonRevision.class),
            register(35, com.quabelor.messaging.schema.revisions.v1.NotificationRevision.class),
            register(36, com.quabelor.messaging.schema.revisions.v4.TemporaryAbsenceRevision.class),
            register(37, com.quabelor.messaging.schema.revisions.v3.ResponseRevision.class),
            register(38, com.quabelor.messaging.schema.revisions.v1.ShiftOccurrence.class),
            register(39, com.quabelor.messaging.schema.revisions.v1.PlanRevision.class),
            register(40, com.quabelor.messaging.schema.revisions.v1.ShiftOccurrenceRevision.class),
            register(41, com.quabelor.messaging.schema.revisions.v1.DeviceRevision.class),
            register(42, com.quabelor.messaging.schema.revisions.v1.RoleRevision.class),
            register(43, com.quabelor.messaging.schema.revisions.v1.FormRevision.class),
            register(44, com.quabelor.messaging.schema.revisions.v1.PersonRoleRevision.class),
            register(46, com.quabelor.messaging.schema.revisions.v1.HolidayRevision.class),
            register(47, com.quabelor.messaging.schema.revisions.v1.RoleOnRoleRevision.class),
            register(48, com.quabelor.messaging.schema.revisions.v1.FunctionRevision.class),
            register(49, com.quabelor.messaging.schema.revisions.v1.RoleFunctionRevision.class),
            register(50, com.quabelor.messaging.schema.revisions.v1.FunctionPermissionRevision.class),
            register(51, com.quabelor.messaging.schema.revisions.v1.SiteRevision.class),
            register(52, com.quabelor.messaging.schema.revisions.v1.DeviceNameRevision.class));

    /**
     * Lower-case name given to each constant. It is returned by getTopicName and quoted in
     * exception messages.
     */
    private final String topicName;
    /**
     * Reverse lookup from writer schema to index, filled by the constructor. Only writer schemas
     * become keys, so reader-only classes have no entry. Because HashMap.put overwrites, a later
     * registration whose writer schema equals an earlier one would take over that key.
     */
    private final Map<Schema, Integer> schemaIndexes = new HashMap<>();
    /**
     * Index to registration. Both schema getters read from it, and the constructor uses it to
     * reject a repeated index.
     */
    private final Map<Integer, Registration> topicRegistrations = new HashMap<>();
    /**
     * Holds SpecificRecord.class or XAvroGenericRecord.class, the only base types register
     * produces. It would be null only for a constant declared with no registrations, in which case
     * both is...Topic methods return false.
     */
    private final Class baseType;

    /**
     * Processes registrations in declaration order. The first registration's base type becomes the
     * rule that every later one must match.
     */
    XAvroTopicSchema(String topicName, Registration... schemas) {
        this.topicName = topicName;
        // Stays null until the first registration is seen, so the mismatch check below is skipped
        // for that first entry.
        Class commonBaseType = null;
        for (Registration r : schemas) {
            // Class objects are compared by reference. Mixing a SpecificRecord class into a topic
            // whose first class is an XAvroGenericRecord fails here, and the exception aborts enum
            // initialization.
            if (commonBaseType != null && r.getRecordBaseType() != commonBaseType) {
                throw new IllegalArgumentException(String.format(
                        "Topic %s already has an instance of %s registered, but %s is not an instance of this type", topicName, commonBaseType.getSimpleName(), r.getWriterRecordType().getCanonicalName()));
            }
            if (commonBaseType == null) {
                commonBaseType = r.getRecordBaseType();
            }

            // Checks a repeated index before the put below, which would otherwise silently replace
            // the earlier registration.
            if (topicRegistrations.containsKey(r.getIndex())) {
                throw new XAvroSchemaException(String.format(
                        "Failed to register %s: there is already a schema registered for schemaIndex=%d in topic=%s",
                        r.getWriterRecordType().getCanonicalName(),
                        r.getIndex(), topicName));
            }
            // This must come before the next line: getWriterSchema looks the index up in
            // topicRegistrations and would return null, becoming a null map key, if the
            // registration were not stored yet.
            topicRegistrations.put(r.getIndex(), r);
            // Resolves the writer class to its Avro schema now, during enum initialization. A
            // class whose schema cannot be obtained therefore fails at load time rather than on
            // first use.
            schemaIndexes.put(getWriterSchema(r.getIndex()), r.getIndex());
        }
        // Assigned after the loop because the field is final and its value is known only once the
        // first registration has been read.
        baseType = commonBaseType;
    }

    /**
     * Converts a topic name to a schema enum value.
     * If the topic name contains a dash, just take the first part of it.
     *
     * @param topicName topic name
     */
    public static XAvroTopicSchema fromTopicName(@NonNull String topicName) {
        // Upper-cases the name, then drops everything from the first dash onward. For example,
        // "audits-eu-1" becomes "AUDITS-EU-1" and then "AUDITS". A trailing lone dash such as
        // "sms-" is not stripped, because ".+" needs at least one character after the dash.
        String canonicalTopicName = topicName.toUpperCase().replaceAll("-.+$", "");
        // Enum valueOf throws IllegalArgumentException for a name with no matching constant. The
        // Lombok null check throws NullPointerException for a null topicName.
        return XAvroTopicSchema.valueOf(canonicalTopicName);
    }

    /**
     * Shorthand for the common case where the same class writes and reads, so getWriterSchema and
     * getReaderSchema return the same schema for that index.
     */
    private static Registration register(int index, Class recordType) {
        return register(index, recordType, recordType);
    }

    /**
     * Picks the base type from the writer class alone. The XAvroGenericRecord test runs first, so
     * a class that qualifies for both is classed as XAvroGenericRecord.
     */
    private static Registration register(int index, Class writerRecordType, Class readerRecordType) {
        if (XAvroGenericRecord.class.isAssignableFrom(writerRecordType)) {
            return new Registration(index, XAvroGenericRecord.class, writerRecordType, readerRecordType);
        } else if (SpecificRecord.class.isAssignableFrom(writerRecordType)) {
            return new Registration(index, SpecificRecord.class, writerRecordType, readerRecordType);
        }
        // Reached for any writer class that is neither kind. Because register runs while the enum
        // constants are built, this also stops the enum from initializing.
        throw new XAvroException(String.format(
                "%s is not a valid record type; should extend one of SpecificRecord or XAvroGenericRecord", writerRecordType.getCanonicalName()));
    }

    /**
     * Returns null rather than throwing when the index has no registration, such as AUDITS index
     * 2. Otherwise it resolves the registration's writer class through getSchemaByClass.
     */
    public Schema getWriterSchema(int index) {
        if (!topicRegistrations.containsKey(index)) {
            return null;
        }
        return getSchemaByClass(topicRegistrations.get(index).getWriterRecordType());
    }

    /**
     * Same lookup as getWriterSchema, but on the reader class. The two differ only for the
     * two-class registrations, for example SCHEDULING index 23 returns the v3 SimpleJob schema
     * here.
     */
    public Schema getReaderSchema(int index) {
        if (!topicRegistrations.containsKey(index)) {
            return null;
        }
        return getSchemaByClass(topicRegistrations.get(index).getReaderRecordType());
    }

    /**
     * Returns the index for a given schema
     *
     * @param schema Schema object for which the index must be obtained
     * @return The schema index
     */
    public int getSchemaIndex(@NonNull Schema schema) {
        // Unlike the index getters, this throws an exception for an unknown schema instead of
        // returning a sentinel value. Reader-only schemas also land here unless some registration
        // uses them as a writer.
        if (!schemaIndexes.containsKey(schema)) {
            throw new XAvroSchemaException(String.format(
                    "No schema %s is registered for topic=%s", schema.getFullName(), topicName));
        }

        // Auto-unboxing is safe here because the containment check above guarantees a non-null
        // Integer.
        return schemaIndexes.get(schema);
    }

    /**
     * Both checks compare against the single base type fixed by the constructor, so at most one of
     * them is true for a topic.
     */
    public boolean isSpecificRecordTopic() {
        return baseType == SpecificRecord.class;
    }

    public boolean isXAvroGenericRecordTopic() {
        return baseType == XAvroGenericRecord.class;
    }

    /**
     * Chooses the schema source from the class's own type rather than the topic's baseType,
     * testing XAvroGenericRecord first as register does.
     */
    private Schema getSchemaByClass(Class recordType) {
        if (XAvroGenericRecord.class.isAssignableFrom(recordType)) {
            // Generic records get their schema from the shared XAvroSchemaRepository singleton.
            return XAvroSchemaRepository.getInstance().getSchema(recordType);
        }
        if (SpecificRecord.class.isAssignableFrom(recordType)) {
            // Generated specific records get their schema from Avro's SpecificData, which derives
            // it from the generated class.
            return SpecificData.get().getSchema(recordType);
        }
        // Only reachable for a class that register would also have rejected, since every stored
        // class passed that check as a writer.
        throw new XAvroSchemaException(String.format(
                "Unable to obtain a schema from class %s; class must extend XAvroGenericRecord or implement SpecificRecord",
                recordType.getCanonicalName()));
    }

    /**
     * Immutable record of one topic entry. T is the base type, and both record classes are bounded
     * by it, though register builds it through raw types.
     */
    private static class Registration<T> {
        private final int index;
        private final Class<T> recordBaseType;
        private final Class<? extends T> writerRecordType;
        private final Class<? extends T> readerRecordType;

        /**
         * The index must be zero or greater, and Lombok rejects null record classes with a
         * NullPointerException. Uniqueness of the index is checked by the enum constructor, not
         * here.
         */
        private Registration(int index, Class<T> recordBaseType, @NonNull Class<? extends T> writerRecordType, @NonNull Class<? extends T> readerRecordType) {
            if (index < 0) {
                throw new IllegalArgumentException("Schema index cannot be negative");
            }
            this.index = index;
            this.recordBaseType = recordBaseType;
            this.writerRecordType = writerRecordType;
            this.readerRecordType = readerRecordType;
        }

        /**
         * Returns the index boxed, matching the Integer keys of topicRegistrations and
         * schemaIndexes.
         */
        Integer getIndex() {
            return index;
        }

        Class<T> getRecordBaseType() {
            return recordBaseType;
        }

        Class<? extends T> getWriterRecordType() {
            return writerRecordType;
        }

        Class<? extends T> getReaderRecordType() {
            return readerRecordType;
        }
    }

    /**
     * For names without a dash suffix, fromTopicName(getTopicName()) returns the same constant.
     */
    public String getTopicName() {
        return topicName;
    }
}
