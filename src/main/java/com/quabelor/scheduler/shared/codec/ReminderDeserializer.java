package com.quabelor.scheduler.shared.codec;

import com.quabelor.messaging.kafka.common.serialization.AbstractNoOpDeserializer;
import com.quabelor.scheduler.shared.codec.mapper.Mapper;
import com.quabelor.scheduler.shared.domain.reminders.Reminder;
import com.quabelor.scheduler.shared.exception.SchedulerDeserializationException;
import com.quabelor.scheduler.shared.exception.SchedulerException;

import fj.data.Either;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
public final class ReminderDeserializer extends AbstractNoOpDeserializer<Either<Reminder, SchedulerException>> {

    /**
     * Deserialises the provided data into {@link Reminder}.
     *
     * @param topic the topic from which the {@code data} came
     * @param data the data to deserialise
     *
     * @return {@link Either} {@link Reminder} or {@link SchedulerDeserializationException}
     */
    @Override
    @SuppressWarnings("argument")
    public Either<Reminder, SchedulerException> deserialize(@NotNull final String topic, @NotNull final byte[] data) {
        // Only SchedulerDeserializationException becomes a right value; any other runtime
        // exception from the mapper still propagates.
        try {
            final Reminder reminder = Mapper.Reminders.toDomain(data);

            // By this convention the left side holds the success value and the right side holds
            // the error.
            return Either.left(reminder);
        } catch (final SchedulerDeserializationException handled) {
            return Either.right(handled);
        }
    }

}
