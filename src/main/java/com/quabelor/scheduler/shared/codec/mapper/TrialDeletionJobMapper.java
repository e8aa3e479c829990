/*
 * Maps trial-deletion jobs between TrialDeletionJobDO and the scheduling v1 TrialDeletionJob, and
 * derives a TrialDeletionReminderDO from a job. The id, trigger and organization go through
 * UUIDMapper, ScheduleTriggerMapper.V1 and OrganizationReferenceMapper.Scheduling.V1.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.TrialDeletionJob;
import com.quabelor.scheduler.shared.domain.reminders.TrialDeletionReminderDO;
import com.quabelor.scheduler.shared.domain.scheduling.TrialDeletionJobDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class TrialDeletionJobMapper {
  private TrialDeletionJobMapper() {
    // prevent instantiations
  }

  static class V1 {
    private V1() {
      // prevent instantiations
    }

    /**
     * Unlike ShiftStartJobMapper, which passes the shift's bare id, this passes the organization
     * reference object itself to the reminder builder. The reminder's id and time come from
     * useRandomId and atNow, and the trigger is not carried over.
     */
    static TrialDeletionReminderDO toReminder(@NotNull final TrialDeletionJobDO job) {
      return TrialDeletionReminderDO
          .newBuilder()
          .useRandomId()
          .atNow()
          .job(job.getId())
          .organization(job.getOrganization())
          .build();
    }

    static TrialDeletionJob fromDomain(@NotNull final TrialDeletionJobDO job) {
      return TrialDeletionJob
          .newBuilder()
          .setId(UUIDMapper.toCharSequence(job.getId()))
          .setTrigger(ScheduleTriggerMapper.V1.fromDomain(job.getTrigger()))
          .setOrganization(OrganizationReferenceMapper.Scheduling.V1.fromDomain(job.getOrganization()))
          .build();
    }

    /**
     * The organization uses the scheduling-side mapper here, while TrialDeletionReminderMapper
     * uses the reminders-side one for the same reference.
     */
    static TrialDeletionJobDO toDomain(@NotNull final TrialDeletionJob job) {
      return TrialDeletionJobDO
          .newBuilder()
          .id(UUIDMapper.fromCharSequence(job.getId()))
          .trigger(ScheduleTriggerMapper.V1.toDomain(job.getTrigger()))
          .organization(OrganizationReferenceMapper.Scheduling.V1.toDomain(job.getOrganization()))
          .build();
    }
  }
}
