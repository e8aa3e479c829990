package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v2.DeleteJob;
import com.quabelor.scheduler.shared.domain.reference.JobReferenceDO;
import com.quabelor.scheduler.shared.domain.scheduling.DeleteJobDO;

import fj.data.Either;

import java.util.UUID;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.commons.lang3.StringUtils;

/**
 * Package internal mapper for various versions of the {@link com.quabelor.messaging.schema.scheduling.v2.DeleteJob} command.
 */
@Immutable
@ThreadSafe
final class DeleteJobMapper {

    private DeleteJobMapper() {
    }

    static class V1 {

        private V1() {
        }

        /**
         * The name field takes the command's own job name when present and otherwise the name held
         * in the reference, which may be null.
         */
        static com.quabelor.messaging.schema.scheduling.v1.DeleteJob fromDomain(@NotNull final DeleteJobDO job) {
            return com.quabelor.messaging.schema.scheduling.v1.DeleteJob.newBuilder()
                    .setId(UUIDMapper.toCharSequence(job.getId()))
                    .setJob(JobReferenceMapper.Scheduling.V1.fromDomain(job.getJob()))
                    .setJobName(job.getJobName().orElse(job.getJob().getJobName()))
                    .build();
        }

        static DeleteJobDO toDomain(@NotNull final com.quabelor.messaging.schema.scheduling.v1.DeleteJob job) {
            // UUID.fromString parses the reference id; a missing reference or id gives null, and a
            // malformed string throws IllegalArgumentException.
            final UUID jobId = job.getJob() != null && job.getJob().getId() != null ? UUID.fromString(job.getJob().getId().toString()) : null;
            final String jobName = job.getJobName() != null ? job.getJobName().toString() : null;
            // A non-empty name wins over the id: name "nightly" gives Either.right("nightly"),
            // while a null or empty name gives Either.left with the parsed id, which may itself be
            // null.
            final JobReferenceDO jobRefDO = new JobReferenceDO(StringUtils.isEmpty(jobName)
                                                               ? Either.left(jobId)
                                                               : Either.right(jobName)
                                                              );

            return DeleteJobDO.newBuilder()
                    .id(UUIDMapper.fromCharSequence(job.getId()))
                    .job(jobRefDO)
                    .build();
        }
    }

    static class V2 {
        private V2() {
        }

        static DeleteJob fromDomain(@NotNull final DeleteJobDO job) {
            JobReferenceDO aJob = job.getJob();
            // When the reference has no name but the command does, the reference is replaced by
            // one built from that name alone, so the V2 record identifies the job by name.
            if (job.getJob().getJobName() == null && job.getJobName().isPresent()) {
                aJob = new JobReferenceDO(Either.right(job.getJobName().get()));
            }

            return DeleteJob.newBuilder()
                            .setId(UUIDMapper.toCharSequence(job.getId()))
                            .setJob(JobReferenceMapper.Scheduling.V2.fromDomain(aJob))
                            .build();
        }

        static DeleteJobDO toDomain(@NotNull final DeleteJob job) {
            return DeleteJobDO.newBuilder()
                    .id(UUIDMapper.fromCharSequence(job.getId()))
                    .job(JobReferenceMapper.Scheduling.V2.toDomain(job.getJob()))
                    .build();
        }
    }
}
