/*
 * Turns a Reminder into bytes for producing to a topic by handing it to the Reminders mapper. A
 * checked SchedulerSerializationException from the mapper is rethrown as the Kafka client's
 * unchecked SerializationException, with the original kept as its cause.
 */
package com.quabelor.scheduler.shared.codec;

import com.quabelor.messaging.kafka.common.serialization.AbstractNoOpSerializer;
import com.quabelor.scheduler.shared.codec.mapper.Mapper;
import com.quabelor.scheduler.shared.domain.reminders.Reminder;
import com.quabelor.scheduler.shared.exception.SchedulerSerializationException;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.kafka.common.errors.SerializationException;

@Immutable
@ThreadSafe
public final class ReminderSerializer extends AbstractNoOpSerializer<Reminder> {

    @Override
    public byte[] serialize(final String topic, @NotNull final Reminder data) {
        try {
            return Mapper.Reminders.toBytes(data);
        } catch (final SchedulerSerializationException wrapped) {
            // The message includes the data's toString and the topic name, so a failed record can
            // be traced.
            throw new SerializationException(String.format("Cannot serialize data [%s] for topic [%s]", data, topic), wrapped);
        }
    }
}
