/*
 * Maps trial-deletion reminders between TrialDeletionReminderDO and the reminders v1
 * TrialDeletionReminder, copying id, time, job reference and organization reference. Both
 * references go through the reminders-side mappers, not the scheduling ones used by
 * TrialDeletionJobMapper.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.reminders.v1.TrialDeletionReminder;
import com.quabelor.scheduler.shared.domain.reminders.TrialDeletionReminderDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class TrialDeletionReminderMapper {
  private TrialDeletionReminderMapper() {
    // prevent instantiations
  }

  static class V1 {
    private V1() {
      // prevent instantiations
    }

    static TrialDeletionReminder fromDomain(@NotNull final TrialDeletionReminderDO deletion) {
      return TrialDeletionReminder
          .newBuilder()
          .setId(UUIDMapper.toCharSequence(deletion.getId()))
          .setAt(deletion.getAtAsEpochMillis())
          .setJob(JobReferenceMapper.Reminder.V1.fromDomain(deletion.getJob()))
          .setOrganization(OrganizationReferenceMapper.Reminder.V1.fromDomain(deletion.getOrganization()))
          .build();
    }

    static TrialDeletionReminderDO toDomain(@NotNull final TrialDeletionReminder deletion) {
      // An id that is not a valid UUID string makes UUIDMapper throw, so decoding fails before
      // build is reached.
      return TrialDeletionReminderDO
          .newBuilder()
          .id(UUIDMapper.fromCharSequence(deletion.getId()))
          .at(deletion.getAt())
          .job(JobReferenceMapper.Reminder.V1.toDomain(deletion.getJob()))
          .organization(OrganizationReferenceMapper.Reminder.V1.toDomain(deletion.getOrganization()))
          .build();
    }
  }
}
