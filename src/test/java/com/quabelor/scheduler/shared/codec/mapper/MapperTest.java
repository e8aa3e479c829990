/*
 * Round-trips the scheduling wire format through Mapper: every job type on the scheduling topic,
 * and the reminder each convertible job yields. The first test also checks that its job list
 * covers every type the mapper registers and that the reminder count matches both reminder sizes
 * the mapper reports. The second encodes a SimpleJob with the V2 mapper and decodes it with the
 * current one. The last shows an unregistered schema index makes Mapper throw while both Kafka
 * deserializers return the error as a value.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.uuid.Generators;
import com.quabelor.messaging.serialization.Codec;
import com.quabelor.scheduler.shared.codec.ReminderDeserializer;
import com.quabelor.scheduler.shared.codec.ScheduledJobDeserializer;
import com.quabelor.scheduler.shared.domain.common.VectorDO;
import com.quabelor.scheduler.shared.domain.reference.JobReferenceDO;
import com.quabelor.scheduler.shared.domain.reminders.Reminder;
import com.quabelor.scheduler.shared.domain.scheduling.*;
import com.quabelor.scheduler.shared.exception.SchedulerDeserializationException;

import fj.data.Either;

import java.time.Instant;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.junit.jupiter.api.Test;

class MapperTest {
    // Version 1 triggers carry no zone, so they decode in the default zone; version 2 keeps it.
    private static final ScheduleTriggerDO V1_TRIGGER = ScheduleTriggerDO.newRepeatingTrigger(
            Instant.ofEpochMilli(1_700_000_000_000L), Instant.ofEpochMilli(1_800_000_000_000L), "0 0 12 * * ?");
    /**
     * Repeats every five minutes with no end time and carries the America/Chicago zone.
     */
    private static final ScheduleTriggerDO V2_TRIGGER = ScheduleTriggerDO.newRepeatingForeverTrigger(
            Instant.ofEpochMilli(1_700_000_000_000L), "0 0/5 * * * ?", TimeZone.getTimeZone("America/Chicago"));
    /**
     * A one-time trigger given only its instant.
     */
    private static final ScheduleTriggerDO ONCE = ScheduleTriggerDO.newOneTimeTrigger(Instant.ofEpochMilli(1_700_000_000_000L));

    /** One job of every domain type the scheduling topic carries. */
    private static List<ScheduledJob> jobs() {
        // Each job sets the fields of its own type, so the equality checks below cover them; the
        // rotation job also gets a time-based UUID as its version.
        return List.of(
                AbandonedNotificationCheckJobDO.newBuilder().useRandomId().jobName("abandoned").trigger(V2_TRIGGER).build(),
                CalendarBasedRotationJobDO.newBuilder().id(UUID.randomUUID()).version(Generators.timeBasedGenerator().generate()).shiftId(42L).trigger(V1_TRIGGER).build(),
                CheckEventTimeoutJobDO.newBuilder().useRandomId().trigger(ONCE).event(UUID.randomUUID()).build(),
                CheckSnppNotificationResponseJobDO.newBuilder().useRandomId().trigger(ONCE).notification(UUID.randomUUID()).claim("a", "b").build(),
                CheckWctpNotificationResponseJobDO.newBuilder().useRandomId().trigger(ONCE).notification(UUID.randomUUID()).claim("c").build(),
                ConferenceStatusJobDO.newBuilder().useRandomId().jobName("conf").trigger(V2_TRIGGER).conferenceId(UUID.randomUUID()).isTrial(true).build(),
                DbSequencerJobDO.newBuilder().useRandomId().jobName("seq").trigger(V2_TRIGGER).jobKey("key").build(),
                DeleteAllJobDO.newBuilder().useRandomId().build(),
                DeleteJobDO.newBuilder().useRandomId().job(new JobReferenceDO(Either.right("nightly"))).build(),
                EventsPropertyIndexerJobDO.newBuilder().useRandomId().jobName("indexer").trigger(V1_TRIGGER).build(),
                IntegrationBuilderProvisioningJobDO.newBuilder().useRandomId().trigger(V1_TRIGGER).build(),
                NotificationEventJobDO.newBuilder().useRandomId().trigger(ONCE).notificationEvent(UUID.randomUUID()).build(),
                PersonOnCallJobDO.newBuilder().useRandomId().trigger(V1_TRIGGER).person(UUID.randomUUID()).shift(UUID.randomUUID()).build(),
                ProcessImportDataJobDO.newBuilder().id(UUID.randomUUID()).trigger(ONCE).importJob(7L).retryCount(2).firstAttemptTime(1_600_000_000_000L).build(),
                SimpleJobDO.newBuilder().useRandomId().payloadType("p.v1").jobName("simple").trigger(V2_TRIGGER).payload(new byte[] {9})
                        .vector(VectorDO.webhookVector("https://example.com/hook")).build(),
                new ScheduledMessageJobDO(UUID.randomUUID(), V2_TRIGGER),
                ShiftStartJobDO.newBuilder().id(UUID.randomUUID()).trigger(V1_TRIGGER).shift(UUID.randomUUID()).build(),
                TraceJobDO.newBuilder().id(UUID.randomUUID()).trigger(ONCE).payload("trace").build(),
                TrialDeletionJobDO.newBuilder().id(UUID.randomUUID()).trigger(ONCE).organization(UUID.randomUUID()).build(),
                TrialExpiryJobDO.newBuilder().id(UUID.randomUUID()).jobName("expiry").trigger(ONCE).organization(UUID.randomUUID()).build(),
                TrialExtendedJobDO.newBuilder().id(UUID.randomUUID()).jobName("extended").trigger(ONCE).build(),
                UpdateJobDO.newBuilder().useRandomId().job(UUID.randomUUID()).jobName("update").trigger(V1_TRIGGER).build());
    }

    @Test
    void everyJobAndItsReminderRoundTrip() {
        List<ScheduledJob> jobs = jobs();
        // Adding a job type to the mapper without adding it to jobs() breaks this count.
        assertEquals(Mapper.ScheduledJobs.toDtoSize(), jobs.size());
        int reminders = 0;
        for (ScheduledJob job : jobs) {
            // Encodes to bytes and decodes again; equals must hold for every type.
            ScheduledJob decoded = Mapper.ScheduledJobs.toDomain(Mapper.ScheduledJobs.toBytes(job));
            assertEquals(job, decoded);
            if (job instanceof SimpleJobDO) {
                // The vector is compared separately as well.
                assertEquals(((SimpleJobDO) job).getVector(), ((SimpleJobDO) decoded).getVector());
            }
            if (!Mapper.ScheduledJobs.convertsToReminder(job)) {
                // Only delete, delete-all and update jobs may have no reminder.
                assertTrue(job instanceof DeleteAllJobDO || job instanceof DeleteJobDO || job instanceof UpdateJobDO, job.toString());
                continue;
            }
            Reminder reminder = Mapper.ScheduledJobs.toReminder(job);
            reminders++;
            // The reminder points back at the job it came from.
            assertEquals(job.getId(), reminder.getJob().getId());
            // The wire keeps the reminder time in milliseconds; every other field comes back as it was.
            Reminder back = Mapper.Reminders.toDomain(Mapper.Reminders.toBytes(reminder));
            // Decoding must pick the same reminder subclass.
            assertEquals(reminder.getClass(), back.getClass());
            assertEquals(reminder.getAt().toEpochMilli(), back.getAt().toEpochMilli());
            assertTrue(EqualsBuilder.reflectionEquals(reminder, back, "at"), reminder + " came back as " + back);
        }
        // Each convertible job produced one reminder, and both reminder sizes the mapper reports
        // must equal that count.
        assertEquals(Mapper.ScheduledJobs.toReminderSize(), reminders);
        assertEquals(Mapper.Reminders.toDtoSize(), reminders);
    }

    @Test
    void olderSimpleJobsDecodeWithTheDefaultVector() {
        // Carries the kafkaReminderTopicVector and is encoded below through the V2 mapper's DTO
        // instead of toBytes.
        SimpleJobDO job = SimpleJobDO.newBuilder().useRandomId().payloadType("p.v1").trigger(V2_TRIGGER).payload(new byte[] {1, 2})
                .vector(VectorDO.kafkaReminderTopicVector()).build();
        SimpleJobDO decoded = (SimpleJobDO) Mapper.ScheduledJobs.toDomain(
                Codec.Avro.Specific.serialize("scheduling", SimpleJobMapper.V2.fromDomain(job)));
        // The whole job still compares equal across the version change.
        assertEquals(job, decoded);
        assertEquals(VectorDO.kafkaReminderTopicVector(), decoded.getVector());
    }

    @Test
    void bytesOfAnUnknownSchemaIndexAreRejected() {
        // A leading zig-zag varint of 126 is schema index 63, which neither topic registers.
        byte[] unknown = {(byte) 126, 2, 'x'};
        // Mapper itself throws for the unknown index.
        assertThrows(SchedulerDeserializationException.class, () -> Mapper.ScheduledJobs.toDomain(unknown));
        // The Kafka deserializers return the failure on the right side of the Either instead of
        // throwing, for either topic.
        assertTrue(new ScheduledJobDeserializer().deserialize("scheduling", unknown).isRight());
        assertTrue(new ReminderDeserializer().deserialize("reminders", unknown).isRight());
        // Valid bytes decode to the left side, so the right results above are not a constant
        // answer.
        assertFalse(new ScheduledJobDeserializer().deserialize("scheduling", Mapper.ScheduledJobs.toBytes(jobs().get(0))).isRight());
    }
}
