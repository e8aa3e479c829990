package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.NotificationReference;
import com.quabelor.scheduler.shared.domain.reference.NotificationReferenceDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@ThreadSafe
@Immutable
class NotificationReferenceMapper {
    private NotificationReferenceMapper() {
    }

    static class Reminder {
        private Reminder() {
        }

        static class V1 {
            private V1() {
            }

            /**
             * The imported NotificationReference is the scheduling one, so the reminders class is
             * named in full here.
             */
            static com.quabelor.messaging.schema.reminders.v1.NotificationReference fromDomain(@NotNull final NotificationReferenceDO notification) {
                return new com.quabelor.messaging.schema.reminders.v1.NotificationReference(UUIDMapper.toCharSequence(notification.getId()));
            }

            static NotificationReferenceDO toDomain(@NotNull final com.quabelor.messaging.schema.reminders.v1.NotificationReference notification) {
                return new NotificationReferenceDO(UUIDMapper.fromCharSequence(notification.getId()));
            }
        }
    }

    static class Scheduling {
        private Scheduling() {
        }

        static class V1 {
            private V1() {
            }

            static com.quabelor.messaging.schema.scheduling.v1.NotificationReference fromDomain(@NotNull final NotificationReferenceDO notification) {
                return new com.quabelor.messaging.schema.scheduling.v1.NotificationReference(UUIDMapper.toCharSequence(notification.getId()));
            }

            static NotificationReferenceDO toDomain(@NotNull final com.quabelor.messaging.schema.scheduling.v1.NotificationReference notification) {
                return new NotificationReferenceDO(UUIDMapper.fromCharSequence(notification.getId()));
            }
        }
    }
}
