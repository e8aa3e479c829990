/*
 * Checks that ExceptionFilteringMessageListenerAdapter, given a record whose value is the right
 * side of an Either, throws that exception instead of calling the wrapped handler, whose lambda
 * fails the test if reached.
 */
package com.quabelor.scheduler.sdk.consumer;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.fail;

import com.quabelor.scheduler.shared.domain.reminders.Reminder;
import com.quabelor.scheduler.shared.exception.SchedulerDeserializationException;
import com.quabelor.scheduler.shared.exception.SchedulerException;

import fj.data.Either;

import java.util.UUID;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.junit.jupiter.api.Test;

class ExceptionFilteringMessageListenerAdapterTest {

    @Test
    void rethrowsARecordThatFailedToDecodeWithoutCallingTheHandler() {
        SchedulerException failure = new SchedulerDeserializationException("bad bytes");
        ExceptionFilteringMessageListenerAdapter<Reminder> adapter = ExceptionFilteringMessageListenerAdapter.newInstance(
                new MessageListenerDelegatingHandler<>((customer, reminder) -> fail("handler called for a failed record")));
        // Topic reminders, partition 0, offset 0, random key; the value carries only the failure.
        ConsumerRecord<UUID, Either<Reminder, SchedulerException>> record =
                new ConsumerRecord<>("reminders", 0, 0L, UUID.randomUUID(), Either.right(failure));
        // assertSame requires the very instance, not a wrapped or copied exception.
        assertSame(failure, assertThrows(SchedulerException.class, () -> adapter.onMessage(record)));
    }
}
