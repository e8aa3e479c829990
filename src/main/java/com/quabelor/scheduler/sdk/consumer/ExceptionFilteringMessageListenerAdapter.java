/*
 * Wraps a reminder listener so that a record whose value is the Right side, a SchedulerException,
 * is thrown instead of passed on, and only Left values, the reminders, reach the delegate.
 * Instances come from newInstance, which infers the reminder type.
 */
package com.quabelor.scheduler.sdk.consumer;

import com.quabelor.scheduler.shared.domain.reminders.Reminder;
import com.quabelor.scheduler.shared.exception.SchedulerException;

import fj.data.Either;

import java.util.UUID;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.springframework.kafka.listener.MessageListener;
import org.springframework.kafka.listener.adapter.AbstractDelegatingMessageListenerAdapter;

public final class ExceptionFilteringMessageListenerAdapter<T extends Reminder>
  extends AbstractDelegatingMessageListenerAdapter<MessageListener<UUID, Either<T,SchedulerException>>>
        implements MessageListener<UUID, Either<T,SchedulerException>>
{

    private ExceptionFilteringMessageListenerAdapter(MessageListener<UUID, Either<T,SchedulerException>> delegate)
    {
        super(delegate);
    }

    public static <T extends Reminder> ExceptionFilteringMessageListenerAdapter<T> newInstance(MessageListener<UUID, Either<T,SchedulerException>> delegate)
    {
        return new ExceptionFilteringMessageListenerAdapter<>(delegate);
    }

    @Override
    public void onMessage(ConsumerRecord<UUID, Either<T,SchedulerException>> data)
    {
        if (data.value().isRight())
        {
            // Throwing hands the failure to the listener container's error handling, and the
            // delegate never sees the record.
            throw data.value().right().value();
        }
        else
        {
            delegate.onMessage(data);
        }
    }
}
