/*
 * Maps trial-expiry jobs between TrialExpiryJobDO and the scheduling v1 TrialExpiryJob, and
 * derives a TrialExpiryReminderDO from a job. Besides the id, trigger and organization, the job
 * carries an optional job name.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.TrialExpiryJob;
import com.quabelor.scheduler.shared.domain.reminders.TrialExpiryReminderDO;
import com.quabelor.scheduler.shared.domain.scheduling.TrialExpiryJobDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class TrialExpiryJobMapper {
  private TrialExpiryJobMapper() {
    // prevent instantiations
  }

  static class V1 {
    private V1() {
      // prevent instantiations
    }

    /**
     * The reminder takes the job id and the organization reference. Its own id and time come from
     * useRandomId and atNow, and the name and trigger are not carried over.
     */
    static TrialExpiryReminderDO toReminder(@NotNull final TrialExpiryJobDO job) {
      return TrialExpiryReminderDO
          .newBuilder()
          .useRandomId()
          .atNow()
          .job(job.getId())
          .organization(job.getOrganization())
          .build();
    }

    static TrialExpiryJob fromDomain(@NotNull final TrialExpiryJobDO job) {
      return TrialExpiryJob
          .newBuilder()
          .setId(UUIDMapper.toCharSequence(job.getId()))
          .setJobName(job.getJobName().orElse(null))
          .setTrigger(ScheduleTriggerMapper.V1.fromDomain(job.getTrigger()))
          .setOrganization(OrganizationReferenceMapper.Scheduling.V1.fromDomain(job.getOrganization()))
          .build();
    }

    static TrialExpiryJobDO toDomain(@NotNull final TrialExpiryJob job) {
      // An absent name round-trips as null: fromDomain writes null for it, and here a null name
      // stays null while any other value becomes a String through toString.
      return TrialExpiryJobDO
          .newBuilder()
          .id(UUIDMapper.fromCharSequence(job.getId()))
          .jobName(job.getJobName() == null ?
              null :
              job.getJobName().toString())
          .trigger(ScheduleTriggerMapper.V1.toDomain(job.getTrigger()))
          .organization(OrganizationReferenceMapper.Scheduling.V1.toDomain(job.getOrganization()))
          .build();
    }
  }
}
