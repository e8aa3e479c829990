/*
 * Maps shift-start jobs between ShiftStartJobDO and the scheduling v1 ShiftStartJob, and derives a
 * ShiftStartReminderDO from a job. The id goes through UUIDMapper, the trigger through
 * ScheduleTriggerMapper.V1 and the shift through ShiftReferenceMapper.Scheduling.V1.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.ShiftStartJob;
import com.quabelor.scheduler.shared.domain.reminders.ShiftStartReminderDO;
import com.quabelor.scheduler.shared.domain.scheduling.ShiftStartJobDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class ShiftStartJobMapper {
  private ShiftStartJobMapper() {
    // prevent instantiations
  }

  static class V1 {
    private V1() {
      // prevent instantiations
    }

    /**
     * The reminder keeps only the job's id and the shift's bare UUID, not the ShiftReferenceDO.
     * Its own id and time come from the builder's useRandomId and atNow rather than from the job,
     * and the trigger is not carried over.
     */
    static ShiftStartReminderDO toReminder(@NotNull final ShiftStartJobDO job) {
      return ShiftStartReminderDO
          .newBuilder()
          .useRandomId()
          .atNow()
          .job(job.getId())
          .shift(job.getShift().getId())
          .build();
    }

    static ShiftStartJob fromDomain(@NotNull final ShiftStartJobDO job) {
      return ShiftStartJob
          .newBuilder()
          .setId(UUIDMapper.toCharSequence(job.getId()))
          .setTrigger(ScheduleTriggerMapper.V1.fromDomain(job.getTrigger()))
          .setShift(ShiftReferenceMapper.Scheduling.V1.fromDomain(job.getShift()))
          .build();
    }

    static ShiftStartJobDO toDomain(@NotNull final ShiftStartJob job) {
      return ShiftStartJobDO
          .newBuilder()
          .id(UUIDMapper.fromCharSequence(job.getId()))
          .trigger(ScheduleTriggerMapper.V1.toDomain(job.getTrigger()))
          .shift(ShiftReferenceMapper.Scheduling.V1.toDomain(job.getShift()))
          .build();
    }
  }
}
