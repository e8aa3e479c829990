/*
 * Maps trace reminders between TraceReminderDO and the reminders v1 TraceReminder. The job
 * reference goes through JobReferenceMapper.Reminder.V1, and the time is taken from
 * getAtAsEpochMillis.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.reminders.v1.TraceReminder;
import com.quabelor.scheduler.shared.domain.reminders.TraceReminderDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class TraceReminderMapper {
  private TraceReminderMapper() {
    // prevent instantiations
  }

  static class V1 {
    private V1() {
      // prevent instantiations
    }

    static TraceReminder fromDomain(@NotNull final TraceReminderDO job) {
      return TraceReminder
          .newBuilder()
          .setId(UUIDMapper.toCharSequence(job.getId()))
          .setAt(job.getAtAsEpochMillis())
          .setJob(JobReferenceMapper.Reminder.V1.fromDomain(job.getJob()))
          .setPayload(job.getPayload().orElse(null))
          .build();
    }

    static TraceReminderDO toDomain(@NotNull final TraceReminder job) {
      // The at value is passed back unchanged; it is the same field that fromDomain filled from
      // getAtAsEpochMillis.
      return TraceReminderDO
          .newBuilder()
          .id(UUIDMapper.fromCharSequence(job.getId()))
          .at(job.getAt())
          .job(JobReferenceMapper.Reminder.V1.toDomain(job.getJob()))
          .payload(job.getPayload())
          .build();
    }
  }
}
