/*
 * Maps trace jobs between TraceJobDO and the scheduling v1 TraceJob, sending triggers through
 * ScheduleTriggerMapper.V1. It also derives a TraceReminderDO that carries the job id and the
 * optional payload.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.TraceJob;
import com.quabelor.scheduler.shared.domain.reminders.TraceReminderDO;
import com.quabelor.scheduler.shared.domain.scheduling.TraceJobDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class TraceJobMapper {
  private TraceJobMapper() {
    // prevent instantiations
  }

  static class V1 {
    private V1() {
      // prevent instantiations
    }

    static TraceJob fromDomain(@NotNull final TraceJobDO job) {
      // The generated constructor is positional, in the order id, trigger, payload, and an absent
      // payload is passed as null.
      return new TraceJob(
          UUIDMapper.toCharSequence(job.getId()),
          ScheduleTriggerMapper.V1.fromDomain(job.getTrigger()),
          job.getPayload().orElse(null));
    }

    static TraceJobDO toDomain(@NotNull final TraceJob job) {
      return TraceJobDO
          .newBuilder()
          .id(UUIDMapper.fromCharSequence(job.getId()))
          .trigger(ScheduleTriggerMapper.V1.toDomain(job.getTrigger()))
          .payload(job.getPayload())
          .build();
    }

    /**
     * The reminder's id and time come from useRandomId and atNow, not from the job, and the
     * trigger is not carried over.
     */
    static TraceReminderDO toReminder(@NotNull final TraceJobDO job) {
      return TraceReminderDO
          .newBuilder()
          .useRandomId()
          .atNow()
          .job(job.getId())
          .payload(job.getPayload().orElse(null))
          .build();
    }
  }
}
