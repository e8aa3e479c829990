/*
 * Maps trial-expiry reminders between TrialExpiryReminderDO and the reminders v1
 * TrialExpiryReminder, copying id, time, job reference and organization reference, with both
 * references going through the reminders-side mappers.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.reminders.v1.TrialExpiryReminder;
import com.quabelor.scheduler.shared.domain.reminders.TrialExpiryReminderDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class TrialExpiryReminderMapper {
  private TrialExpiryReminderMapper() {
    // prevent instantiations
  }

  static class V1 {
    private V1() {
      // prevent instantiations
    }

    static TrialExpiryReminder fromDomain(@NotNull final TrialExpiryReminderDO job) {
      return TrialExpiryReminder
          .newBuilder()
          .setId(UUIDMapper.toCharSequence(job.getId()))
          .setAt(job.getAtAsEpochMillis())
          .setJob(JobReferenceMapper.Reminder.V1.fromDomain(job.getJob()))
          .setOrganization(OrganizationReferenceMapper.Reminder.V1.fromDomain(job.getOrganization()))
          .build();
    }

    static TrialExpiryReminderDO toDomain(@NotNull final TrialExpiryReminder job) {
      // The organization is decoded with OrganizationReferenceMapper.Reminder.V1, while
      // TrialExpiryJobMapper decodes a job's organization with the Scheduling one.
      return TrialExpiryReminderDO
          .newBuilder()
          .id(UUIDMapper.fromCharSequence(job.getId()))
          .at(job.getAt())
          .job(JobReferenceMapper.Reminder.V1.toDomain(job.getJob()))
          .organization(OrganizationReferenceMapper.Reminder.V1.toDomain(job.getOrganization()))
          .build();
    }
  }
}
