/*
 * Unwraps the reminder from each record's Either value and passes it, together with the record
 * key, to a ReminderMessageHandler.
 */
package com.quabelor.scheduler.sdk.consumer;

import com.google.common.base.Preconditions;
import com.quabelor.scheduler.shared.domain.reminders.Reminder;
import com.quabelor.scheduler.shared.exception.SchedulerException;

import fj.data.Either;

import java.util.UUID;

import javax.validation.constraints.NotNull;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.springframework.kafka.listener.MessageListener;

/**
 * Responsible for the task of unwrapping the wrapped message and passing it to
 * the actual handler.
 */
public class MessageListenerDelegatingHandler<T extends Reminder> implements MessageListener<UUID, Either<T,SchedulerException>>
{
    private final ReminderMessageHandler<T> handler;

    public MessageListenerDelegatingHandler(@NotNull ReminderMessageHandler<T> handler)
    {
        this.handler = handler;
        // The check runs after the assignment, but construction still fails on a null handler
        // before the object can be used.
        Preconditions.checkNotNull(handler);
    }

    @Override
    public void onMessage(ConsumerRecord<UUID, Either<T,SchedulerException>> data)
    {
        // Reads the Left side without checking it, so records holding Right must be filtered out
        // earlier, for example by ExceptionFilteringMessageListenerAdapter.
        T reminder = data.value().left().value();
        handler.onMessage(data.key(), reminder);
    }
}
