package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.EventReference;
import com.quabelor.scheduler.shared.domain.reference.EventReferenceDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

/**
 * Package internal mapper for various versions of the {@link com.quabelor.messaging.schema.reminders.v1.EventReference}
 * and {@link com.quabelor.messaging.schema.scheduling.v1.EventReference} commands using the {@link EventReferenceDO} class.
 */
@Immutable
@ThreadSafe
class EventReferenceMapper {

    private EventReferenceMapper() {
    }

    /**
     * Package internal mapper for various versions of the {@link com.quabelor.messaging.schema.reminders.v1.EventReference} command.
     */
    static class Reminder {

        private Reminder() {
        }

        static class V1 {
            private V1() {
            }

            /**
             * The reminders and scheduling schemas each define their own EventReference type, so
             * each gets a separate mapper even though both carry only an id.
             */
            static com.quabelor.messaging.schema.reminders.v1.EventReference fromDomain(@NotNull final EventReferenceDO event) {
                return new com.quabelor.messaging.schema.reminders.v1.EventReference(UUIDMapper.toCharSequence(event.getId()));
            }

            static EventReferenceDO toDomain(@NotNull final com.quabelor.messaging.schema.reminders.v1.EventReference event) {
                return new EventReferenceDO(UUIDMapper.fromCharSequence(event.getId()));
            }
        }
    }

    /**
     * Package internal mapper for various versions of the {@link com.quabelor.messaging.schema.scheduling.v1.EventReference} command.
     */
    static class Scheduling {

        private Scheduling() {
        }

        static class V1 {
            private V1() {
            }

            /**
             * Scheduling v1 form; it carries only the event id as text.
             */
            static EventReference fromDomain(@NotNull final EventReferenceDO event) {
                return new EventReference(UUIDMapper.toCharSequence(event.getId()));
            }

            /**
             * The id must parse as a UUID.
             */
            static EventReferenceDO toDomain(@NotNull final EventReference event) {
                return new EventReferenceDO(UUIDMapper.fromCharSequence(event.getId()));
            }

        }
    }
}
