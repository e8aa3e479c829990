package com.quabelor.scheduler.shared.codec;

import com.quabelor.messaging.kafka.common.serialization.AbstractNoOpDeserializer;
import com.quabelor.scheduler.shared.codec.mapper.Mapper;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduledJob;
import com.quabelor.scheduler.shared.exception.SchedulerDeserializationException;
import com.quabelor.scheduler.shared.exception.SchedulerException;

import fj.data.Either;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
public final class ScheduledJobDeserializer extends AbstractNoOpDeserializer<Either<ScheduledJob, SchedulerException>> {

    /**
     * Deserialises the provided data into {@link ScheduledJob}.
     *
     * @param topic the topic from which the {@code data} came
     * @param data the data to deserialise
     *
     * @return {@link Either} {@link ScheduledJob} or {@link SchedulerDeserializationException}
     */
    @Override
    @SuppressWarnings("argument")
    public Either<ScheduledJob, SchedulerException> deserialize(@NotNull final String topic, @NotNull final byte[] data) {
        // Only SchedulerDeserializationException is caught; other exceptions from the mapper
        // propagate to the caller.
        try {
            final ScheduledJob job = Mapper.ScheduledJobs.toDomain(data);

            return Either.left(job);
        } catch (final SchedulerDeserializationException handled) {
            return Either.right(handled);
        }
    }

}
