/*
 * Maps trial-extended jobs between TrialExtendedJobDO and the scheduling v1 TrialExtendedJob,
 * which holds an id, an optional job name and a trigger. It also derives a TrialExtendedReminderDO
 * from a job.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.TrialExtendedJob;
import com.quabelor.scheduler.shared.domain.reminders.TrialExtendedReminderDO;
import com.quabelor.scheduler.shared.domain.scheduling.TrialExtendedJobDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class TrialExtendedJobMapper {
  private TrialExtendedJobMapper() {
    // prevent instantiations
  }

  static class V1 {
    private V1() {
      // prevent instantiations
    }

    /**
     * The reminder holds only the job id; its own id and time come from useRandomId and atNow.
     */
    static TrialExtendedReminderDO toReminder(@NotNull final TrialExtendedJobDO job) {
      return TrialExtendedReminderDO
          .newBuilder()
          .useRandomId()
          .atNow()
          .job(job.getId())
          .build();
    }

    static TrialExtendedJob fromDomain(@NotNull final TrialExtendedJobDO job) {
      return TrialExtendedJob
          .newBuilder()
          .setId(UUIDMapper.toCharSequence(job.getId()))
          .setJobName(job.getJobName().orElse(null))
          .setTrigger(ScheduleTriggerMapper.V1.fromDomain(job.getTrigger()))
          .build();
    }

    static TrialExtendedJobDO toDomain(@NotNull final TrialExtendedJob job) {
      // A null name stays null and any other value becomes a String through toString, which
      // matches fromDomain writing an absent name as null.
      return TrialExtendedJobDO
          .newBuilder()
          .id(UUIDMapper.fromCharSequence(job.getId()))
          .jobName(job.getJobName() == null ?
              null :
              job.getJobName().toString())
          .trigger(ScheduleTriggerMapper.V1.toDomain(job.getTrigger()))
          .build();
    }
  }
}
