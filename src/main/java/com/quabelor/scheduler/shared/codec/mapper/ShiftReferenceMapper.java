/*
 * Converts a shift identifier between the domain ShiftReferenceDO and two generated ShiftReference
 * schema classes, the reminders one and the scheduling one. Both nested groups carry only the id,
 * which UUIDMapper turns to and from text, so a round trip keeps the UUID value and nothing else.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.ShiftReference;
import com.quabelor.scheduler.shared.domain.reference.ShiftReferenceDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class ShiftReferenceMapper {
  private ShiftReferenceMapper() {
    // prevent instantiations
  }

  static class Reminder {
    private Reminder() {
      // prevent instantiations
    }

    static class V1 {
      private V1() {
        // prevent instantiations
      }

      /**
       * The reminders type is written fully qualified because the imported simple name
       * ShiftReference is the scheduling one used below.
       */
      static com.quabelor.messaging.schema.reminders.v1.ShiftReference fromDomain(
          @NotNull final ShiftReferenceDO shift) {
        return new com.quabelor.messaging.schema.reminders.v1.ShiftReference(
            UUIDMapper.toCharSequence(shift.getId()));
      }

      static ShiftReferenceDO toDomain(
          @NotNull final com.quabelor.messaging.schema.reminders.v1.ShiftReference shift) {
        // A wire id that is not a valid UUID string makes UUIDMapper, and so this call, throw.
        return new ShiftReferenceDO(UUIDMapper.fromCharSequence(shift.getId()));
      }
    }
  }

  static class Scheduling {
    private Scheduling() {
      // prevent instantiations
    }

    static class V1 {
      private V1() {
        // prevent instantiations
      }

      static ShiftReference fromDomain(@NotNull final ShiftReferenceDO shift) {
        return new ShiftReference(UUIDMapper.toCharSequence(shift.getId()));
      }

      static ShiftReferenceDO toDomain(@NotNull final ShiftReference shift) {
        return new ShiftReferenceDO(UUIDMapper.fromCharSequence(shift.getId()));
      }
    }
  }
}
