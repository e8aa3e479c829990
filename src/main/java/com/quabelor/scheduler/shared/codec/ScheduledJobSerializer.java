/*
 * Turns a ScheduledJob into bytes by handing it to the ScheduledJobs mapper. A checked
 * SchedulerSerializationException from the mapper is rethrown as the Kafka client's unchecked
 * SerializationException, with the original kept as its cause.
 */
package com.quabelor.scheduler.shared.codec;

import com.quabelor.messaging.kafka.common.serialization.AbstractNoOpSerializer;
import com.quabelor.scheduler.shared.codec.mapper.Mapper;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduledJob;
import com.quabelor.scheduler.shared.exception.SchedulerSerializationException;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

import org.apache.kafka.common.errors.SerializationException;

@Immutable
@ThreadSafe
public final class ScheduledJobSerializer extends AbstractNoOpSerializer<ScheduledJob> {

    @Override
    public byte[] serialize(final String topic, @NotNull final ScheduledJob data) {
        try {
            return Mapper.ScheduledJobs.toBytes(data);
        } catch (final SchedulerSerializationException wrapped) {
            // The message names both the data, through its toString, and the topic, so a failed
            // record can be traced to where it was headed.
            throw new SerializationException(String.format("Cannot serialize data [%s] for topic [%s]", data, topic), wrapped);
        }
    }

}
