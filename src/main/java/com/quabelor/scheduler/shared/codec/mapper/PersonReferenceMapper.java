/*
 * Converts person references, which hold only an id, between the domain object and the version 1
 * messages of the reminders and scheduling schemas. Each method copies the id through UUIDMapper,
 * into character form going out and back again coming in. The Scheduling group serves the on-call
 * job mapper and the Reminder group serves the on-call reminder mapper.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.PersonReference;
import com.quabelor.scheduler.shared.domain.reference.PersonReferenceDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
final class PersonReferenceMapper {
    private PersonReferenceMapper() {
    }

    static class Reminder {
        private Reminder() {
        }

        static class V1 {
            private V1() {
            }

            /**
             * The reminders class is named in full because the imported PersonReference is the
             * scheduling one.
             */
            static com.quabelor.messaging.schema.reminders.v1.PersonReference fromDomain(@NotNull final PersonReferenceDO person) {
                return new com.quabelor.messaging.schema.reminders.v1.PersonReference(UUIDMapper.toCharSequence(person.getId()));
            }

            static PersonReferenceDO toDomain(@NotNull final com.quabelor.messaging.schema.reminders.v1.PersonReference person) {
                return new PersonReferenceDO(UUIDMapper.fromCharSequence(person.getId()));
            }
        }
    }

    static class Scheduling {
        private Scheduling() {
        }

        static class V1 {
            private V1() {
            }

            static com.quabelor.messaging.schema.scheduling.v1.PersonReference fromDomain(@NotNull final PersonReferenceDO person) {
                return new com.quabelor.messaging.schema.scheduling.v1.PersonReference(UUIDMapper.toCharSequence(person.getId()));
            }

            static PersonReferenceDO toDomain(@NotNull final com.quabelor.messaging.schema.scheduling.v1.PersonReference person) {
                return new PersonReferenceDO(UUIDMapper.fromCharSequence(person.getId()));
            }
        }
    }
}
