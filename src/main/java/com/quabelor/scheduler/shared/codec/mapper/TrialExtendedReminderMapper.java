/*
 * Maps trial-extended reminders between TrialExtendedReminderDO and the reminders v1
 * TrialExtendedReminder, which hold only an id, a time and a job reference.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.reminders.v1.TrialExtendedReminder;
import com.quabelor.scheduler.shared.domain.reminders.TrialExtendedReminderDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class TrialExtendedReminderMapper {
  private TrialExtendedReminderMapper() {
    // prevent instantiations
  }

  static class V1 {
    private V1() {
      // prevent instantiations
    }

    /**
     * The time written is the value of getAtAsEpochMillis, and the job reference goes through
     * JobReferenceMapper.Reminder.V1.
     */
    static TrialExtendedReminder fromDomain(@NotNull final TrialExtendedReminderDO job) {
      return TrialExtendedReminder
          .newBuilder()
          .setId(UUIDMapper.toCharSequence(job.getId()))
          .setAt(job.getAtAsEpochMillis())
          .setJob(JobReferenceMapper.Reminder.V1.fromDomain(job.getJob()))
          .build();
    }

    static TrialExtendedReminderDO toDomain(@NotNull final TrialExtendedReminder job) {
      // The at value is passed back unchanged, and an id that is not a valid UUID string makes
      // UUIDMapper throw.
      return TrialExtendedReminderDO
          .newBuilder()
          .id(UUIDMapper.fromCharSequence(job.getId()))
          .at(job.getAt())
          .job(JobReferenceMapper.Reminder.V1.toDomain(job.getJob()))
          .build();
    }
  }
}
