package com.quabelor.scheduler.shared.codec.mapper;

import com.google.common.collect.ImmutableMap;
import com.quabelor.messaging.schema.reminders.v1.AbandonedNotificationCheckReminder;
import com.quabelor.messaging.schema.reminders.v1.CalendarBasedRotationReminder;
import com.quabelor.messaging.schema.reminders.v1.CheckEventTimeoutReminder;
import com.quabelor.messaging.schema.reminders.v1.CheckSnppNotificationResponsesReminder;
import com.quabelor.messaging.schema.reminders.v1.CheckWctpNotificationResponsesReminder;
import com.quabelor.messaging.schema.reminders.v1.ConferenceStatusReminder;
import com.quabelor.messaging.schema.reminders.v1.DbSequencerReminder;
import com.quabelor.messaging.schema.reminders.v1.EventsPropertyIndexerReminder;
import com.quabelor.messaging.schema.reminders.v1.IntegrationBuilderProvisioningReminder;
import com.quabelor.messaging.schema.reminders.v1.NotificationEventReminder;
import com.quabelor.messaging.schema.reminders.v1.PersonOnCallReminder;
import com.quabelor.messaging.schema.reminders.v1.ProcessImportDataReminder;
import com.quabelor.messaging.schema.reminders.v1.ScheduledMessageReminder;
import com.quabelor.messaging.schema.reminders.v1.ShiftStartReminder;
import com.quabelor.messaging.schema.reminders.v1.SimpleReminder;
import com.quabelor.messaging.schema.reminders.v1.TraceReminder;
import com.quabelor.messaging.schema.reminders.v1.TrialDeletionReminder;
import com.quabelor.messaging.schema.reminders.v1.TrialExpiryReminder;
import com.quabelor.messaging.schema.reminders.v1.TrialExtendedReminder;
import com.quabelor.messaging.schema.scheduling.v1.AbandonedNotificationCheckJob;
import com.quabelor.messaging.schema.scheduling.v1.CalendarBasedRotationJob;
import com.quabelor.messaging.schema.scheduling.v1.CheckEventTimeoutJob;
import com.quabelor.messaging.schema.scheduling.v1.CheckSnppNotificationResponsesJob;
import com.quabelor.messaging.schema.scheduling.v1.CheckWctpNotificationResponsesJob;
import com.quabelor.messaging.schema.scheduling.v1.ConferenceStatusJob;
import com.quabelor.messaging.schema.scheduling.v1.DbSequencerJob;
import com.quabelor.messaging.schema.scheduling.v1.DeleteAllJob;
import com.quabelor.messaging.schema.scheduling.v1.EventsPropertyIndexerJob;
import com.quabelor.messaging.schema.scheduling.v1.IntegrationBuilderProvisioningJob;
import com.quabelor.messaging.schema.scheduling.v1.NotificationEventJob;
import com.quabelor.messaging.schema.scheduling.v1.PersonOnCallJob;
import com.quabelor.messaging.schema.scheduling.v1.ProcessImportDataJob;
import com.quabelor.messaging.schema.scheduling.v1.ScheduledMessageJob;
import com.quabelor.messaging.schema.scheduling.v1.ShiftStartJob;
import com.quabelor.messaging.schema.scheduling.v1.TraceJob;
import com.quabelor.messaging.schema.scheduling.v1.TrialDeletionJob;
import com.quabelor.messaging.schema.scheduling.v1.TrialExpiryJob;
import com.quabelor.messaging.schema.scheduling.v1.TrialExtendedJob;
import com.quabelor.messaging.schema.scheduling.v1.UpdateJob;
import com.quabelor.messaging.schema.scheduling.v2.DeleteJob;
import com.quabelor.messaging.schema.scheduling.v3.SimpleJob;
import com.quabelor.messaging.serialization.Codec;
import com.quabelor.scheduler.shared.Topic;
import com.quabelor.scheduler.shared.domain.reminders.AbandonedNotificationCheckReminderDO;
import com.quabelor.scheduler.shared.domain.reminders.CalendarBasedRotationReminderDO;
import com.quabelor.scheduler.shared.domain.reminders.CheckEventTimeoutReminderDO;
import com.quabelor.scheduler.shared.domain.reminders.CheckSnppNotificationResponseReminderDO;
import com.quabelor.scheduler.shared.domain.reminders.CheckWctpNotificationResponseReminderDO;
import com.quabelor.scheduler.shared.domain.reminders.ConferenceStatusReminderDO;
import com.quabelor.scheduler.shared.domain.reminders.DbSequencerReminderDO;
import com.quabelor.scheduler.shared.domain.reminders.EventsPropertyIndexerReminderDO;
import com.quabelor.scheduler.shared.domain.reminders.IntegrationBuilderProvisioningReminderDO;
import com.quabelor.scheduler.shared.domain.reminders.NotificationEventReminderDO;
import com.quabelor.scheduler.shared.domain.reminders.PersonOnCallReminderDO;
import com.quabelor.scheduler.shared.domain.reminders.ProcessImportDataReminderDO;
import com.quabelor.scheduler.shared.domain.reminders.Reminder;
import com.quabelor.scheduler.shared.domain.reminders.ScheduledMessageReminderDO;
import com.quabelor.scheduler.shared.domain.reminders.ShiftStartReminderDO;
import com.quabelor.scheduler.shared.domain.reminders.SimpleReminderDO;
import com.quabelor.scheduler.shared.domain.reminders.TraceReminderDO;
import com.quabelor.scheduler.shared.domain.reminders.TrialDeletionReminderDO;
import com.quabelor.scheduler.shared.domain.reminders.TrialExpiryReminderDO;
import com.quabelor.scheduler.shared.domain.reminders.TrialExtendedReminderDO;
import com.quabelor.scheduler.shared.domain.scheduling.AbandonedNotificationCheckJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.CalendarBasedRotationJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.CheckEventTimeoutJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.CheckSnppNotificationResponseJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.CheckWctpNotificationResponseJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.ConferenceStatusJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.DbSequencerJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.DeleteAllJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.DeleteJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.EventsPropertyIndexerJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.IntegrationBuilderProvisioningJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.NotificationEventJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.PersonOnCallJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.ProcessImportDataJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduledJob;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduledMessageJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.ShiftStartJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.SimpleJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.TraceJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.TrialDeletionJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.TrialExpiryJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.TrialExtendedJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.UpdateJobDO;
import com.quabelor.scheduler.shared.exception.SchedulerDeserializationException;
import com.quabelor.scheduler.shared.exception.SchedulerException;
import com.quabelor.scheduler.shared.exception.SchedulerSerializationException;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.avro.specific.SpecificRecord;

/**
 * Holder for the two nested converters; the annotations document that nothing here changes after
 * class initialization. All state is the static final ImmutableMap tables. These are finished
 * before any thread can read them and cannot be modified afterward, so concurrent calls share them
 * without locking.
 */
@Immutable
@ThreadSafe
public final class Mapper {

    /**
     * Private so the outer class is never instantiated; callers reach the conversions only through
     * the static methods of ScheduledJobs and Reminders.
     */
    private Mapper() {
    }

    /**
     * Conversions for scheduling jobs: bytes to domain job, domain job to bytes, and domain job to
     * the reminder it produces. The three tables hold 25, 22 and 19 entries, because reading
     * accepts several schema versions of some records while writing emits one, and not every job
     * type has a reminder.
     */
    public static class ScheduledJobs {

        private static final Map<Class<?>, Function<SpecificRecord, ScheduledJob>> TO_DOMAIN =
                ImmutableMap.<Class<?>, Function<SpecificRecord, ScheduledJob>>builder()
                        .put(AbandonedNotificationCheckJob.class,
                                (Function<SpecificRecord, ScheduledJob>) job -> AbandonedNotificationCheckJobMapper.V1.toDomain((AbandonedNotificationCheckJob) job))
                        .put(CalendarBasedRotationJob.class,
                                (Function<SpecificRecord, ScheduledJob>) job -> CalendarBasedRotationJobMapper.V1.toDomain((CalendarBasedRotationJob) job))
                        .put(CheckEventTimeoutJob.class,
                                (Function<SpecificRecord, ScheduledJob>) job -> CheckEventTimeoutJobMapper.V1.toDomain((CheckEventTimeoutJob) job))
                        .put(CheckSnppNotificationResponsesJob.class,
                                (Function<SpecificRecord, ScheduledJob>) job -> CheckSnppNotificationResponsesJobMapper.V1.toDomain((CheckSnppNotificationResponsesJob) job))
                        .put(CheckWctpNotificationResponsesJob.class,
                                (Function<SpecificRecord, ScheduledJob>) job -> CheckWctpNotificationResponsesJobMapper.V1.toDomain((CheckWctpNotificationResponsesJob) job))
                        .put(ConferenceStatusJob.class,
                                (Function<SpecificRecord, ScheduledJob>) job -> ConferenceStatusJobMapper.V1.toDomain((ConferenceStatusJob) job))
                        .put(DbSequencerJob.class,
                                (Function<SpecificRecord, ScheduledJob>) job -> DbSequencerJobMapper.V1.toDomain((DbSequencerJob) job))
                        .put(DeleteAllJob.class,
                                (Function<SpecificRecord, ScheduledJob>) job -> DeleteAllJobMapper.V1.toDomain((DeleteAllJob) job))
                        .put(com.quabelor.messaging.schema.scheduling.v1.DeleteJob.class,
                                (Function<SpecificRecord, ScheduledJob>) job -> DeleteJobMapper.V1.toDomain((com.quabelor.messaging.schema.scheduling.v1.DeleteJob) job))
                        .put(DeleteJob.class,
                                (Function<SpecificRecord, ScheduledJob>) job -> DeleteJobMapper.V2.toDomain((DeleteJob) job))
                        .put(EventsPropertyIndexerJob.class,
                                (Function<SpecificRecord, ScheduledJob>) job -> EventsPropertyIndexerJobMapper.V1.toDomain((EventsPropertyIndexerJob) job))
                        .put(IntegrationBuilderProvisioningJob.class,
                                (Function<SpecificRecord, ScheduledJob>) job -> IntegrationBuilderProvisioningJobMapper.V1.toDomain((IntegrationBuilderProvisioningJob) job))
                        .put(NotificationEventJob.class,
                                (Function<SpecificRecord, ScheduledJob>) job -> NotificationEventJobMapper.V1.toDomain((NotificationEventJob) job))
                        .put(PersonOnCallJob.class,
                                (Function<SpecificRecord, ScheduledJob>) job -> PersonOnCallJobMapper.V1.toDomain((PersonOnCallJob) job))
                        .put(ProcessImportDataJob.class,
                                (Function<SpecificRecord, ScheduledJob>) job -> ProcessImportDataJobMapper.V1.toDomain((ProcessImportDataJob) job))
                        .put(com.quabelor.messaging.schema.scheduling.v1.SimpleJob.class,
                                (Function<SpecificRecord, ScheduledJob>) job -> SimpleJobMapper.V1.toDomain((com.quabelor.messaging.schema.scheduling.v1.SimpleJob) job))
                        .put(com.quabelor.messaging.schema.scheduling.v2.SimpleJob.class,
                                (Function<SpecificRecord, ScheduledJob>) job -> SimpleJobMapper.V2.toDomain((com.quabelor.messaging.schema.scheduling.v2.SimpleJob) job))
                        .put(SimpleJob.class,
                                (Function<SpecificRecord, ScheduledJob>) job -> SimpleJobMapper.V3.toDomain((SimpleJob) job))
                        .put(ScheduledMessageJob.class,
                                (Function<SpecificRecord, ScheduledJob>) job -> ScheduledMessageJobMapper.V1.toDomain((ScheduledMessageJob) job))
                        .put(ShiftStartJob.class,
                                (Function<SpecificRecord, ScheduledJob>) job -> ShiftStartJobMapper.V1.toDomain((ShiftStartJob) job))
                        .put(TraceJob.class,
                                (Function<SpecificRecord, ScheduledJob>) job -> TraceJobMapper.V1.toDomain((TraceJob) job))
                        .put(TrialDeletionJob.class,
                                (Function<SpecificRecord, ScheduledJob>) job -> TrialDeletionJobMapper.V1.toDomain((TrialDeletionJob) job))
                        .put(TrialExpiryJob.class,
                                (Function<SpecificRecord, ScheduledJob>) job -> TrialExpiryJobMapper.V1.toDomain((TrialExpiryJob) job))
                        .put(TrialExtendedJob.class,
                                (Function<SpecificRecord, ScheduledJob>) job -> TrialExtendedJobMapper.V1.toDomain((TrialExtendedJob) job))
                        .put(UpdateJob.class,
                                (Function<SpecificRecord, ScheduledJob>) job -> UpdateJobMapper.V1.toDomain((UpdateJob) job))
                        .build();
        /**
         * Maps each domain job class to the mapper that produces its outgoing record. DeleteJobDO
         * is always written through DeleteJobMapper.V2 and SimpleJobDO through SimpleJobMapper.V3,
         * so the older record versions accepted by TO_DOMAIN are read but never produced here.
         * Keys are exact classes: a subclass of a listed domain type finds no entry, and toBytes
         * then fails with a wrapped NullPointerException. A job type listed here but not in
         * TO_DOMAIN, or the reverse, can be written but not read back, or read but not written.
         */
        private static final Map<Class<?>, Function<ScheduledJob, SpecificRecord>> TO_DTO =
                ImmutableMap.<Class<?>, Function<ScheduledJob, SpecificRecord>>builder()
                        .put(AbandonedNotificationCheckJobDO.class,
                                (Function<ScheduledJob, SpecificRecord>) job -> AbandonedNotificationCheckJobMapper.V1.fromDomain((AbandonedNotificationCheckJobDO) job))
                        .put(CalendarBasedRotationJobDO.class,
                                (Function<ScheduledJob, SpecificRecord>) job -> CalendarBasedRotationJobMapper.V1.fromDomain((CalendarBasedRotationJobDO) job))
                        .put(CheckEventTimeoutJobDO.class,
                                (Function<ScheduledJob, SpecificRecord>) job -> CheckEventTimeoutJobMapper.V1.fromDomain((CheckEventTimeoutJobDO) job))
                        .put(CheckSnppNotificationResponseJobDO.class,
                                (Function<ScheduledJob, SpecificRecord>) job -> CheckSnppNotificationResponsesJobMapper.V1.fromDomain((CheckSnppNotificationResponseJobDO) job))
                        .put(CheckWctpNotificationResponseJobDO.class,
                                (Function<ScheduledJob, SpecificRecord>) job -> CheckWctpNotificationResponsesJobMapper.V1.fromDomain((CheckWctpNotificationResponseJobDO) job))
                        .put(ConferenceStatusJobDO.class,
                                (Function<ScheduledJob, SpecificRecord>) job -> ConferenceStatusJobMapper.V1.fromDomain((ConferenceStatusJobDO) job))
                        .put(DbSequencerJobDO.class,
                                (Function<ScheduledJob, SpecificRecord>) job -> DbSequencerJobMapper.V1.fromDomain((DbSequencerJobDO) job))
                        .put(DeleteAllJobDO.class,
                                (Function<ScheduledJob, SpecificRecord>) job -> DeleteAllJobMapper.V1.fromDomain((DeleteAllJobDO) job))
                        .put(DeleteJobDO.class,
                                (Function<ScheduledJob, SpecificRecord>) job -> DeleteJobMapper.V2.fromDomain((DeleteJobDO) job))
                        .put(EventsPropertyIndexerJobDO.class,
                                (Function<ScheduledJob, SpecificRecord>) job -> EventsPropertyIndexerJobMapper.V1.fromDomain((EventsPropertyIndexerJobDO) job))
                        .put(IntegrationBuilderProvisioningJobDO.class,
                                (Function<ScheduledJob, SpecificRecord>) job -> IntegrationBuilderProvisioningJobMapper.V1.fromDomain((IntegrationBuilderProvisioningJobDO) job))
                        .put(NotificationEventJobDO.class,
                                (Function<ScheduledJob, SpecificRecord>) job -> NotificationEventJobMapper.V1.fromDomain((NotificationEventJobDO) job))
                        .put(PersonOnCallJobDO.class,
                                (Function<ScheduledJob, SpecificRecord>) job -> PersonOnCallJobMapper.V1.fromDomain((PersonOnCallJobDO) job))
                        .put(ProcessImportDataJobDO.class,
                                (Function<ScheduledJob, SpecificRecord>) job -> ProcessImportDataJobMapper.V1.fromDomain((ProcessImportDataJobDO) job))
                        .put(SimpleJobDO.class,
                                (Function<ScheduledJob, SpecificRecord>) job -> SimpleJobMapper.V3.fromDomain((SimpleJobDO) job))
                        .put(ScheduledMessageJobDO.class,
                                (Function<ScheduledJob, SpecificRecord>) job -> ScheduledMessageJobMapper.V1.fromDomain((ScheduledMessageJobDO) job))
                        .put(ShiftStartJobDO.class,
                                (Function<ScheduledJob, SpecificRecord>) job -> ShiftStartJobMapper.V1.fromDomain((ShiftStartJobDO) job))
                        .put(TraceJobDO.class,
                                (Function<ScheduledJob, SpecificRecord>) job -> TraceJobMapper.V1.fromDomain((TraceJobDO) job))
                        .put(TrialDeletionJobDO.class,
                                (Function<ScheduledJob, SpecificRecord>) job -> TrialDeletionJobMapper.V1.fromDomain((TrialDeletionJobDO) job))
                        .put(TrialExpiryJobDO.class,
                                (Function<ScheduledJob, SpecificRecord>) job -> TrialExpiryJobMapper.V1.fromDomain((TrialExpiryJobDO) job))
                        .put(TrialExtendedJobDO.class,
                                (Function<ScheduledJob, SpecificRecord>) job -> TrialExtendedJobMapper.V1.fromDomain((TrialExtendedJobDO) job))
                        .put(UpdateJobDO.class,
                                (Function<ScheduledJob, SpecificRecord>) job -> UpdateJobMapper.V1.fromDomain((UpdateJobDO) job))
                        .build();

        /**
         * Maps the domain job classes that yield a reminder to the mapper building that reminder.
         * DeleteAllJobDO, DeleteJobDO and UpdateJobDO have no entry, so convertsToReminder returns
         * false for them and toReminder throws. Every other key matches TO_DTO, and each job here
         * goes through the same mapper version TO_DTO uses for writing: V3 for simple jobs and V1
         * for the rest.
         */
        private static final Map<Class<?>, Function<ScheduledJob, Reminder>> TO_REMINDER =
                ImmutableMap.<Class<?>, Function<ScheduledJob, Reminder>>builder()
                        .put(AbandonedNotificationCheckJobDO.class,
                                (Function<ScheduledJob, Reminder>) job -> AbandonedNotificationCheckJobMapper.V1.toReminder((AbandonedNotificationCheckJobDO) job))
                        .put(CalendarBasedRotationJobDO.class,
                                (Function<ScheduledJob, Reminder>) job -> CalendarBasedRotationJobMapper.V1.toReminder((CalendarBasedRotationJobDO) job))
                        .put(CheckEventTimeoutJobDO.class,
                                (Function<ScheduledJob, Reminder>) job -> CheckEventTimeoutJobMapper.V1.toReminder((CheckEventTimeoutJobDO) job))
                        .put(CheckSnppNotificationResponseJobDO.class,
                                (Function<ScheduledJob, Reminder>) job -> CheckSnppNotificationResponsesJobMapper.V1.toReminder((CheckSnppNotificationResponseJobDO) job))
                        .put(CheckWctpNotificationResponseJobDO.class,
                                (Function<ScheduledJob, Reminder>) job -> CheckWctpNotificationResponsesJobMapper.V1.toReminder((CheckWctpNotificationResponseJobDO) job))
                        .put(ConferenceStatusJobDO.class,
                                (Function<ScheduledJob, Reminder>) job -> ConferenceStatusJobMapper.V1.toReminder((ConferenceStatusJobDO) job))
                        .put(DbSequencerJobDO.class,
                                (Function<ScheduledJob, Reminder>) job -> DbSequencerJobMapper.V1.toReminder((DbSequencerJobDO) job))
                        .put(EventsPropertyIndexerJobDO.class,
                                (Function<ScheduledJob, Reminder>) job -> EventsPropertyIndexerJobMapper.V1.toReminder((EventsPropertyIndexerJobDO) job))
                        .put(IntegrationBuilderProvisioningJobDO.class,
                                (Function<ScheduledJob, Reminder>) job -> IntegrationBuilderProvisioningJobMapper.V1.toReminder((IntegrationBuilderProvisioningJobDO) job))
                        .put(NotificationEventJobDO.class,
                                (Function<ScheduledJob, Reminder>) job -> NotificationEventJobMapper.V1.toReminder((NotificationEventJobDO) job))
                        .put(PersonOnCallJobDO.class,
                                (Function<ScheduledJob, Reminder>) job -> PersonOnCallJobMapper.V1.toReminder((PersonOnCallJobDO) job))
                        .put(ProcessImportDataJobDO.class,
                                (Function<ScheduledJob, Reminder>) job -> ProcessImportDataJobMapper.V1.toReminder((ProcessImportDataJobDO) job))
                        .put(SimpleJobDO.class,
                                (Function<ScheduledJob, Reminder>) job -> SimpleJobMapper.V3.toReminder((SimpleJobDO) job))
                        .put(ScheduledMessageJobDO.class,
                                (Function<ScheduledJob, Reminder>) job -> ScheduledMessageJobMapper.V1.toReminder((ScheduledMessageJobDO) job))
                        .put(ShiftStartJobDO.class,
                                (Function<ScheduledJob, Reminder>) job -> ShiftStartJobMapper.V1.toReminder((ShiftStartJobDO) job))
                        .put(TraceJobDO.class,
                                (Function<ScheduledJob, Reminder>) job -> TraceJobMapper.V1.toReminder((TraceJobDO) job))
                        .put(TrialDeletionJobDO.class,
                                (Function<ScheduledJob, Reminder>) job -> TrialDeletionJobMapper.V1.toReminder((TrialDeletionJobDO) job))
                        .put(TrialExpiryJobDO.class,
                                (Function<ScheduledJob, Reminder>) job -> TrialExpiryJobMapper.V1.toReminder((TrialExpiryJobDO) job))
                        .put(TrialExtendedJobDO.class,
                                (Function<ScheduledJob, Reminder>) job -> TrialExtendedJobMapper.V1.toReminder((TrialExtendedJobDO) job))
                        .build();

        /**
         * Decodes a scheduling payload into its domain job in two steps: the codec turns the bytes
         * into an Avro record, and the record's runtime class selects the TO_DOMAIN entry that
         * converts it. Any runtime failure in either step reaches the caller as a
         * SchedulerDeserializationException with the original exception as its cause.
         */
        public static ScheduledJob toDomain(@NotNull byte[] bytes)
                throws SchedulerDeserializationException {
            // Only RuntimeException is caught, so codec failures, bad casts and missing-entry
            // lookups are wrapped, while Errors pass through unwrapped.
            try {
                // The scheduling topic's name is passed along with the bytes; toBytes passes the
                // same name, so anything it produces is read back with matching arguments.
                SpecificRecord dto = Codec.Avro.Specific.deserialize(Topic.SCHEDULING.topicName(), bytes);
                // Map.get returns null for a record class without an entry, and calling apply on
                // that null throws a NullPointerException, which the catch below wraps. A record
                // of an unlisted schema type therefore fails here instead of returning null.
                return TO_DOMAIN.get(dto.getClass()).apply(dto);
            } catch (RuntimeException wrapped) {
                // The message embeds the whole payload as Arrays.toString output: bytes {1, -2}
                // give "Could not deserialize [[1, -2]]", and a null array formats as null. Large
                // payloads therefore produce long messages.
                throw new SchedulerDeserializationException(
                        String.format("Could not deserialize [%s]", Arrays.toString(bytes)), wrapped);
            }
        }

        public static byte[] toBytes(@NotNull ScheduledJob job)
                throws SchedulerSerializationException {
            // The lookup sits inside the try, so two cases are reported through the same wrapped
            // exception as a codec failure: a job class with no TO_DTO entry, and a null job whose
            // getClass call throws.
            try {
                SpecificRecord dto = TO_DTO.get(job.getClass()).apply(job);
                // The codec runs only after a record was built, so a mapping failure never reaches
                // serialization.
                return Codec.Avro.Specific.serialize(Topic.SCHEDULING.topicName(), dto);
            } catch (RuntimeException wrapped) {
                // The job is formatted with %s, so the message shows its toString output, or
                // "null" for a null job.
                throw new SchedulerSerializationException(
                        String.format("Could not serialize [%s]", job), wrapped);
            }
        }

        /**
         * Builds the reminder that a domain job produces, picking the mapper by the job's exact
         * class in TO_REMINDER; no bytes are involved. Callers that may hold a job type without a
         * reminder can check convertsToReminder first. For DeleteAllJobDO, DeleteJobDO and
         * UpdateJobDO the lookup finds nothing, and this method throws a SchedulerException
         * instead of returning null.
         */
        public static Reminder toReminder(@NotNull ScheduledJob job)
                throws SchedulerException {
            // A missing entry surfaces as a NullPointerException from apply, and runtime failures
            // inside the mapper are caught the same way, so both end in one SchedulerException.
            try {
                return TO_REMINDER.get(job.getClass()).apply(job);
            } catch (RuntimeException wrapped) {
                // The message carries the job's toString output, for example "Could not transform
                // [null]" when the job is null.
                throw new SchedulerException(
                        String.format("Could not transform [%s]", job), wrapped);
            }
        }

        /**
         * Reports whether toReminder will find a mapper for this job by checking the same
         * exact-class key set that TO_REMINDER uses. It returns true for the 19 listed domain job
         * classes and false for all others, including subclasses of listed ones.
         */
        public static boolean convertsToReminder(@NotNull ScheduledJob job) {
            // A null job makes getClass throw a NullPointerException here unwrapped, since this
            // method has no try block.
            return TO_REMINDER.containsKey(job.getClass());
        }

        /**
         * These package-private size accessors expose how many entries each table holds, 25 here,
         * so code in this package can compare the table sizes without reaching the private maps.
         */
        static int toDomainSize() {
            return TO_DOMAIN.size();
        }

        static int toDtoSize() {
            return TO_DTO.size();
        }

        /**
         * Returns 19: every TO_DTO key except DeleteAllJobDO, DeleteJobDO and UpdateJobDO.
         */
        static int toReminderSize() {
            return TO_REMINDER.size();
        }
    }

    /**
     * Conversions for reminders between bytes on the reminders topic and domain reminders. There
     * is no third table, since a reminder is not turned into anything else here. Both tables hold
     * 19 entries and pair each reminder record with its domain class through the same V1 mapper,
     * so each reminder type round-trips through one schema version.
     */
    public static class Reminders {

        /**
         * Maps each reminder record class the codec can return to the V1 mapper that builds its
         * domain reminder; unlike the scheduling table, each record type has only one version. As
         * on the scheduling side, the key must equal the cast type inside its lambda, and a
         * repeated key makes build fail during class initialization.
         */
        private static final Map<Class<?>, Function<SpecificRecord, Reminder>> TO_DOMAIN =
                ImmutableMap.<Class<?>, Function<SpecificRecord, Reminder>>builder()
                        .put(CalendarBasedRotationReminder.class,
                                (Function<SpecificRecord, Reminder>) reminder -> CalendarBasedRotationReminderMapper.V1.toDomain((CalendarBasedRotationReminder) reminder))
                        .put(CheckEventTimeoutReminder.class,
                                (Function<SpecificRecord, Reminder>) reminder -> CheckEventTimeoutReminderMapper.V1.toDomain((CheckEventTimeoutReminder) reminder))
                        .put(CheckSnppNotificationResponsesReminder.class,
                                (Function<SpecificRecord, Reminder>) reminder -> CheckSnppNotificationResponsesReminderMapper.V1.toDomain((CheckSnppNotificationResponsesReminder) reminder))
                        .put(CheckWctpNotificationResponsesReminder.class,
                                (Function<SpecificRecord, Reminder>) reminder -> CheckWctpNotificationResponsesReminderMapper.V1.toDomain((CheckWctpNotificationResponsesReminder) reminder))
                        .put(ConferenceStatusReminder.class,
                                (Function<SpecificRecord, Reminder>) reminder -> ConferenceStatusReminderMapper.V1.toDomain((ConferenceStatusReminder) reminder))
                        .put(DbSequencerReminder.class,
                                (Function<SpecificRecord, Reminder>) reminder -> DbSequencerReminderMapper.V1.toDomain((DbSequencerReminder) reminder))
                        .put(EventsPropertyIndexerReminder.class,
                                (Function<SpecificRecord, Reminder>) reminder -> EventsPropertyIndexerReminderMapper.V1.toDomain((EventsPropertyIndexerReminder) reminder))
                        .put(IntegrationBuilderProvisioningReminder.class,
                                (Function<SpecificRecord, Reminder>) reminder -> IntegrationBuilderProvisioningReminderMapper.V1.toDomain((IntegrationBuilderProvisioningReminder) reminder))
                        .put(NotificationEventReminder.class,
                                (Function<SpecificRecord, Reminder>) reminder -> NotificationEventReminderMapper.V1.toDomain((NotificationEventReminder) reminder))
                        .put(PersonOnCallReminder.class,
                                (Function<SpecificRecord, Reminder>) reminder -> PersonOnCallReminderMapper.V1.toDomain((PersonOnCallReminder) reminder))
                        .put(ProcessImportDataReminder.class,
                                (Function<SpecificRecord, Reminder>) reminder -> ProcessImportDataReminderMapper.V1.toDomain((ProcessImportDataReminder) reminder))
                        .put(SimpleReminder.class,
                                (Function<SpecificRecord, Reminder>) reminder -> SimpleReminderMapper.V1.toDomain((SimpleReminder) reminder))
                        .put(ScheduledMessageReminder.class,
                                (Function<SpecificRecord, Reminder>) reminder -> ScheduledMessageReminderMapper.V1.toDomain((ScheduledMessageReminder) reminder))
                        .put(ShiftStartReminder.class,
                                (Function<SpecificRecord, Reminder>) reminder -> ShiftStartReminderMapper.V1.toDomain((ShiftStartReminder) reminder))
                        .put(TraceReminder.class,
                                (Function<SpecificRecord, Reminder>) reminder -> TraceReminderMapper.V1.toDomain((TraceReminder) reminder))
                        .put(TrialDeletionReminder.class,
                                (Function<SpecificRecord, Reminder>) reminder -> TrialDeletionReminderMapper.V1.toDomain((TrialDeletionReminder) reminder))
                        .put(TrialExpiryReminder.class,
                                (Function<SpecificRecord, Reminder>) reminder -> TrialExpiryReminderMapper.V1.toDomain((TrialExpiryReminder) reminder))
                        .put(TrialExtendedReminder.class,
                                (Function<SpecificRecord, Reminder>) reminder -> TrialExtendedReminderMapper.V1.toDomain((TrialExtendedReminder) reminder))
                        .put(AbandonedNotificationCheckReminder.class,
                                (Function<SpecificRecord, Reminder>) reminder -> AbandonedNotificationCheckReminderMapper.V1.toDomain((AbandonedNotificationCheckReminder) reminder))
                        .build();

        /**
         * Maps each domain reminder class to the V1 mapper that writes its record, the inverse of
         * TO_DOMAIN above. A reminder type listed in only one of the two tables can be written but
         * not read, or read but not written.
         */
        private static final Map<Class<?>, Function<Reminder, SpecificRecord>> TO_DTO =
                ImmutableMap.<Class<?>, Function<Reminder, SpecificRecord>>builder()
                        .put(CalendarBasedRotationReminderDO.class,
                                (Function<Reminder, SpecificRecord>) reminder -> CalendarBasedRotationReminderMapper.V1.fromDomain((CalendarBasedRotationReminderDO) reminder))
                        .put(CheckEventTimeoutReminderDO.class,
                                (Function<Reminder, SpecificRecord>) reminder -> CheckEventTimeoutReminderMapper.V1.fromDomain((CheckEventTimeoutReminderDO) reminder))
                        .put(CheckSnppNotificationResponseReminderDO.class,
                                (Function<Reminder, SpecificRecord>) reminder -> CheckSnppNotificationResponsesReminderMapper.V1.fromDomain((CheckSnppNotificationResponseReminderDO) reminder))
                        .put(CheckWctpNotificationResponseReminderDO.class,
                                (Function<Reminder, SpecificRecord>) reminder -> CheckWctpNotificationResponsesReminderMapper.V1.fromDomain((CheckWctpNotificationResponseReminderDO) reminder))
                        .put(ConferenceStatusReminderDO.class,
                                (Function<Reminder, SpecificRecord>) reminder -> ConferenceStatusReminderMapper.V1.fromDomain((ConferenceStatusReminderDO) reminder))
                        .put(DbSequencerReminderDO.class,
                                (Function<Reminder, SpecificRecord>) reminder -> DbSequencerReminderMapper.V1.fromDomain((DbSequencerReminderDO) reminder))
                        .put(EventsPropertyIndexerReminderDO.class,
                                (Function<Reminder, SpecificRecord>) reminder -> EventsPropertyIndexerReminderMapper.V1.fromDomain((EventsPropertyIndexerReminderDO) reminder))
                        .put(IntegrationBuilderProvisioningReminderDO.class,
                                (Function<Reminder, SpecificRecord>) reminder -> IntegrationBuilderProvisioningReminderMapper.V1.fromDomain((IntegrationBuilderProvisioningReminderDO) reminder))
                        .put(NotificationEventReminderDO.class,
                                (Function<Reminder, SpecificRecord>) reminder -> NotificationEventReminderMapper.V1.fromDomain((NotificationEventReminderDO) reminder))
                        .put(PersonOnCallReminderDO.class,
                                (Function<Reminder, SpecificRecord>) reminder -> PersonOnCallReminderMapper.V1.fromDomain((PersonOnCallReminderDO) reminder))
                        .put(ProcessImportDataReminderDO.class,
                                (Function<Reminder, SpecificRecord>) reminder -> ProcessImportDataReminderMapper.V1.fromDomain((ProcessImportDataReminderDO) reminder))
                        .put(SimpleReminderDO.class,
                                (Function<Reminder, SpecificRecord>) reminder -> SimpleReminderMapper.V1.fromDomain((SimpleReminderDO) reminder))
                        .put(ScheduledMessageReminderDO.class,
                                (Function<Reminder, SpecificRecord>) reminder -> ScheduledMessageReminderMapper.V1.fromDomain((ScheduledMessageReminderDO) reminder))
                        .put(ShiftStartReminderDO.class,
                                (Function<Reminder, SpecificRecord>) reminder -> ShiftStartReminderMapper.V1.fromDomain((ShiftStartReminderDO) reminder))
                        .put(TraceReminderDO.class,
                                (Function<Reminder, SpecificRecord>) reminder -> TraceReminderMapper.V1.fromDomain((TraceReminderDO) reminder))
                        .put(TrialDeletionReminderDO.class,
                                (Function<Reminder, SpecificRecord>) reminder -> TrialDeletionReminderMapper.V1.fromDomain((TrialDeletionReminderDO) reminder))
                        .put(TrialExpiryReminderDO.class,
                                (Function<Reminder, SpecificRecord>) reminder -> TrialExpiryReminderMapper.V1.fromDomain((TrialExpiryReminderDO) reminder))
                        .put(TrialExtendedReminderDO.class,
                                (Function<Reminder, SpecificRecord>) reminder -> TrialExtendedReminderMapper.V1.fromDomain((TrialExtendedReminderDO) reminder))
                        .put(AbandonedNotificationCheckReminderDO.class,
                                (Function<Reminder, SpecificRecord>) reminder -> AbandonedNotificationCheckReminderMapper.V1.fromDomain((AbandonedNotificationCheckReminderDO) reminder))
                        .build();

        public static Reminder toDomain(@NotNull byte[] bytes)
                throws SchedulerDeserializationException {
            // Same catch scope as the scheduling side: runtime failures from the codec, the lookup
            // and the mapper are all wrapped, while Errors are not.
            try {
                // Uses the reminders topic name, the same one toBytes below passes when writing.
                SpecificRecord dto = Codec.Avro.Specific.deserialize(Topic.REMINDERS.topicName(), bytes);
                // A record class missing from TO_DOMAIN yields null from get, and the resulting
                // NullPointerException is wrapped like any codec failure.
                return TO_DOMAIN.get(dto.getClass()).apply(dto);
            } catch (RuntimeException wrapped) {
                // Formats the payload the same way as the scheduling side, so an empty array gives
                // "Could not deserialize [[]]".
                throw new SchedulerDeserializationException(
                        String.format("Could not deserialize [%s]", Arrays.toString(bytes)), wrapped);
            }
        }

        /**
         * Encodes a domain reminder: its exact class picks the V1 mapper in TO_DTO, which builds
         * the Avro record, and the codec writes it under the reminders topic name. A subclass of a
         * listed reminder type, a null reminder or an unlisted type all fail inside the try and
         * reach the caller as a SchedulerSerializationException.
         */
        public static byte[] toBytes(@NotNull Reminder reminder)
                throws SchedulerSerializationException {
            // As on the scheduling side, the lookup is inside the try, so a missing entry is
            // wrapped instead of escaping as a bare NullPointerException.
            try {
                SpecificRecord dto = TO_DTO.get(reminder.getClass()).apply(reminder);
                return Codec.Avro.Specific.serialize(Topic.REMINDERS.topicName(), dto);
            } catch (RuntimeException wrapped) {
                // The reminder's toString output appears in the message, or "null" when the
                // reminder itself was null.
                throw new SchedulerSerializationException(
                        String.format("Could not serialize [%s]", reminder), wrapped);
            }
        }

        /**
         * Returns 19, the number of reminder record types this class reads.
         */
        static int toDomainSize() {
            return TO_DOMAIN.size();
        }

        /**
         * Returns 19 as well: one written record type per domain reminder class.
         */
        static int toDtoSize() {
            return TO_DTO.size();
        }
    }
}
