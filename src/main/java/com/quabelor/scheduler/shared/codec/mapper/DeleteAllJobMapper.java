/*
 * Maps the delete-all scheduling command between its domain object and the v1 wire record; the
 * command's id, converted by UUIDMapper, is the only field carried either way.
 */
package com.quabelor.scheduler.shared.codec.mapper;

import com.quabelor.messaging.schema.scheduling.v1.DeleteAllJob;
import com.quabelor.scheduler.shared.domain.scheduling.DeleteAllJobDO;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

/**
 * Package internal mapper for version 1.x of the {@link com.quabelor.messaging.schema.scheduling.v1.DeleteAllJob} command.
 */
@Immutable
@ThreadSafe
final class DeleteAllJobMapper {

    /**
     * The private constructor, like the one in V1, leaves the static methods as the only way to
     * use this mapper.
     */
    private DeleteAllJobMapper() {
    }

    static class V1 {

        private V1() {
        }

        static DeleteAllJob fromDomain(@NotNull final DeleteAllJobDO job) {
            return DeleteAllJob.newBuilder()
                               .setId(UUIDMapper.toCharSequence(job.getId()))
                               .build();
        }

        static DeleteAllJobDO toDomain(@NotNull final DeleteAllJob job) {
            return DeleteAllJobDO.newBuilder()
                                 .id(UUIDMapper.fromCharSequence(job.getId()))
                                 .build();
        }
    }
}
