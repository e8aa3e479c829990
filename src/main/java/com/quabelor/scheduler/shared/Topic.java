/*
 * Lists the fixed set of scheduler topics, each paired with its wire name, and maps a wire name
 * back to its constant; toString returns the wire name, not the constant name.
 */
package com.quabelor.scheduler.shared;

import java.util.Arrays;

import javax.validation.constraints.NotNull;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
public enum  Topic {
    REMINDERS("reminders"),
    REMINDERS_STAGING("reminders-staging"),
    SCHEDULING("scheduling"),
    SCHEDULING_AGG("scheduling-agg");

    private final String topicName;

    Topic(final String topic) {
        topicName = topic;
    }

    public String topicName() {
        return topicName;
    }

    @Override
    public String toString() {
        return topicName;
    }

    /**
     * Scans every constant in turn; an unknown name leaves the Optional empty, so get throws
     * NoSuchElementException.
     */
    public static Topic fromTopicName(@NotNull final String topicName) {
        return Arrays.stream(values())
                .filter(t -> t.topicName().equals(topicName))
                .findFirst()
                .get();
    }
}
