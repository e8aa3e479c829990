/*
 * Converts a JobReferenceDO, which wraps an Either of a UUID on the left or a job name on the
 * right, to and from three wire forms. The reminders v1 and scheduling v1 references carry only an
 * id, so reading them always yields a left. The scheduling v2 reference carries both an id and a
 * name. The reminder, delete and other mappers in this package call these methods for every job
 * reference they write or read.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v2.JobReference;
import com.quabelor.scheduler.shared.domain.reference.JobReferenceDO;

import fj.data.Either;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

/**
 * Package internal mapper for various versions of the {@link JobReferenceDO} commands.
 */
@Immutable
@ThreadSafe
final class JobReferenceMapper {

    private JobReferenceMapper() {
    }

    static class Reminder {

        private Reminder() {
        }

        static class V1 {

            private V1() {
            }

            /**
             * Only the id is written; a reference holding a name is reduced to whatever getId
             * returns, with no null check before UUIDMapper.
             */
            static com.quabelor.messaging.schema.reminders.v1.JobReference fromDomain(@NotNull final JobReferenceDO job) {
                return new com.quabelor.messaging.schema.reminders.v1.JobReference(UUIDMapper.toCharSequence(job.getId()));
            }

            static JobReferenceDO toDomain(@NotNull final com.quabelor.messaging.schema.reminders.v1.JobReference job) {
                return new JobReferenceDO(Either.left(UUIDMapper.fromCharSequence(job.getId())));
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
             * A reference with no id is written with a null id, and its name is dropped because
             * the v1 record holds only an id.
             */
            static com.quabelor.messaging.schema.scheduling.v1.JobReference fromDomain(@NotNull final JobReferenceDO job) {
                return new com.quabelor.messaging.schema.scheduling.v1.JobReference(job.getId() != null
                                                                                    ? UUIDMapper.toCharSequence(job.getId())
                                                                                    : null);
            }

            static JobReferenceDO toDomain(@NotNull final com.quabelor.messaging.schema.scheduling.v1.JobReference job) {
                // v1 JobReference only knows about the left option (UUID)
                return new JobReferenceDO(Either.left(UUIDMapper.fromCharSequence(job.getId())));
            }
        }

        static class V2 {

            private V2() {
            }

            static JobReference fromDomain(@NotNull final JobReferenceDO job) {
                // Both fields are written, with a null id when the reference has none, so a
                // name-only reference keeps its name on the wire.
                return new JobReference(job.getId() != null ? UUIDMapper.toCharSequence(job.getId()) : null,
                                        job.getJobName());
            }

            static JobReferenceDO toDomain(@NotNull final JobReference job) {
                // The id wins whenever present: a null id with name "cleanup" gives
                // Either.right("cleanup"), while a record with both fields null makes toString()
                // on the name throw a NullPointerException.
                return new JobReferenceDO(job.getId() != null
                                          ? Either.left(UUIDMapper.fromCharSequence(job.getId()))
                                          : Either.right(job.getJobName().toString()));
            }
        }
    }
}
