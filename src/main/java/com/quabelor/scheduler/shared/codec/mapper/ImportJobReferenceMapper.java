/*
 * Converts an ImportJobReferenceDO to and from the import job reference records of the reminders
 * v1 and scheduling v1 schemas. Each direction is a single constructor call that passes the id
 * across unchanged, with no UUIDMapper step, so the id must already have a type both sides accept.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.ImportJobReference;
import com.quabelor.scheduler.shared.domain.reference.ImportJobReferenceDO;

import javax.validation.constraints.NotNull;

/**
 * Package internal mapper for various versions of the {@link ImportJobReferenceDO} commands.
 */
final class ImportJobReferenceMapper {

    private ImportJobReferenceMapper() {
    }

    static class Reminder {

        private Reminder() {
        }

        static class V1 {

            private V1() {
            }

            /**
             * The reminder and scheduling records are distinct types, so each schema family gets
             * its own pair of methods even though the conversion is the same.
             */
            static com.quabelor.messaging.schema.reminders.v1.ImportJobReference fromDomain(@NotNull final ImportJobReferenceDO importJob) {
                return new com.quabelor.messaging.schema.reminders.v1.ImportJobReference(importJob.getId());
            }

            static ImportJobReferenceDO toDomain(@NotNull final com.quabelor.messaging.schema.reminders.v1.ImportJobReference event) {
                return new ImportJobReferenceDO(event.getId());
            }
        }
    }

    static class Scheduling {

        private Scheduling() {
        }

        static class V1 {

            private V1() {
            }

            static ImportJobReference fromDomain(@NotNull final ImportJobReferenceDO importJob) {
                return new ImportJobReference(importJob.getId());
            }

            static ImportJobReferenceDO toDomain(@NotNull final ImportJobReference importJob) {
                return new ImportJobReferenceDO(importJob.getId());
            }
        }
    }
}
