/*
 * Maps simple reminders between SimpleReminderDO and the reminders v1 SimpleReminder, copying id,
 * payload type, time, job reference and payload in both directions.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.reminders.v1.SimpleReminder;
import com.quabelor.scheduler.shared.domain.reminders.SimpleReminderDO;

import java.nio.ByteBuffer;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class SimpleReminderMapper {
  private SimpleReminderMapper() {
    // prevent instantiations
  }

  static class V1 {
    private V1() {
      // prevent instantiations
    }

    static SimpleReminder fromDomain(@NotNull final SimpleReminderDO job) {
      return SimpleReminder
          .newBuilder()
          .setId(UUIDMapper.toCharSequence(job.getId()))
          .setPayloadType(job.getPayloadType())
          .setAt(job.getAtAsEpochMillis())
          .setJob(JobReferenceMapper.Reminder.V1.fromDomain(job.getJob()))
          .setPayload(ByteBuffer.wrap(job.getPayload()))
          .build();
    }

    static SimpleReminderDO toDomain(@NotNull final SimpleReminder job) {
      return SimpleReminderDO
          .newBuilder()
          .id(UUIDMapper.fromCharSequence(job.getId()))
          .payloadType(job.getPayloadType().toString())
          .at(job.getAt())
          .job(JobReferenceMapper.Reminder.V1.toDomain(job.getJob()))
          .payload(job.getPayload())
          .build();
    }
  }
}
