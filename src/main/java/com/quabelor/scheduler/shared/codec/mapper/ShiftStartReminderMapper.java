/*
 * Maps a shift-start reminder between ShiftStartReminderDO and the reminders v1
 * ShiftStartReminder. The id travels as text and the time as the value of getAtAsEpochMillis. The
 * job and shift go through the reminders-side reference mappers, so these references use the
 * reminders schema, not the scheduling one.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.reminders.v1.ShiftStartReminder;
import com.quabelor.scheduler.shared.domain.reminders.ShiftStartReminderDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class ShiftStartReminderMapper {
  private ShiftStartReminderMapper() {
    // prevent instantiations
  }

  static class V1 {
    private V1() {
      // prevent instantiations
    }

    static ShiftStartReminder fromDomain(@NotNull final ShiftStartReminderDO job) {
      return ShiftStartReminder
          .newBuilder()
          .setId(UUIDMapper.toCharSequence(job.getId()))
          .setAt(job.getAtAsEpochMillis())
          .setJob(JobReferenceMapper.Reminder.V1.fromDomain(job.getJob()))
          .setShift(ShiftReferenceMapper.Reminder.V1.fromDomain(job.getShift()))
          .build();
    }

    /**
     * The at value read from the message is passed straight to the builder, matching fromDomain,
     * which writes getAtAsEpochMillis into that field.
     */
    static ShiftStartReminderDO toDomain(@NotNull final ShiftStartReminder job) {
      return ShiftStartReminderDO
          .newBuilder()
          .id(UUIDMapper.fromCharSequence(job.getId()))
          .at(job.getAt())
          .job(JobReferenceMapper.Reminder.V1.toDomain(job.getJob()))
          .shift(ShiftReferenceMapper.Reminder.V1.toDomain(job.getShift()))
          .build();
    }
  }
}
