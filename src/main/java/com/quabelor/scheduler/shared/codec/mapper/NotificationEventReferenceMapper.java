/*
 * Converts notification event references between the domain object and the version 1 messages of
 * two schema families, reminders and scheduling. A reference holds only an id, so every method
 * copies that id through UUIDMapper and wraps it in the target type. Every nested class holds only
 * static methods and has a private constructor, so none can be instantiated.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.NotificationEventReference;
import com.quabelor.scheduler.shared.domain.reference.NotificationEventReferenceDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@ThreadSafe
@Immutable
class NotificationEventReferenceMapper {
    private NotificationEventReferenceMapper() {
    }

    static class Reminder {
        private Reminder() {
        }

        static class V1 {
            private V1() {
            }

            /**
             * The reminders and scheduling schema classes share a simple name, so the full name is
             * written out to pick the reminders family.
             */
            static com.quabelor.messaging.schema.reminders.v1.NotificationEventReference fromDomain(@NotNull final NotificationEventReferenceDO notificationEvent) {
                return new com.quabelor.messaging.schema.reminders.v1.NotificationEventReference(UUIDMapper.toCharSequence(notificationEvent.getId()));
            }

            static NotificationEventReferenceDO toDomain(@NotNull final com.quabelor.messaging.schema.reminders.v1.NotificationEventReference notificationEvent) {
                return new NotificationEventReferenceDO(UUIDMapper.fromCharSequence(notificationEvent.getId()));
            }
        }
    }

    static class Scheduling {
        private Scheduling() {
        }

        static class V1 {
            private V1() {
            }

            /**
             * Same id-only mapping as the reminders variant, but it builds the scheduling schema
             * class.
             */
            static com.quabelor.messaging.schema.scheduling.v1.NotificationEventReference fromDomain(@NotNull final NotificationEventReferenceDO notificationEvent) {
                return new com.quabelor.messaging.schema.scheduling.v1.NotificationEventReference(UUIDMapper.toCharSequence(notificationEvent.getId()));
            }

            static NotificationEventReferenceDO toDomain(@NotNull final com.quabelor.messaging.schema.scheduling.v1.NotificationEventReference notificationEvent) {
                return new NotificationEventReferenceDO(UUIDMapper.fromCharSequence(notificationEvent.getId()));
            }
        }
    }
}
