/*
 * Wraps the default thread factory so that threads are named from a format pattern filled with a
 * per-factory counter starting at 1.
 */
package com.quabelor.kafka.client.consumer.async;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public class AckThreadFactory implements ThreadFactory {

    private final ThreadFactory threadFactory;
    private final AtomicLong threadCounter;
    private final String namingPattern;

    public AckThreadFactory(String namingPattern) {
        this.threadFactory = Executors.defaultThreadFactory();
        this.threadCounter = new AtomicLong();
        this.namingPattern = namingPattern;
    }

    @Override
    public Thread newThread(Runnable r) {
        final Thread thread = this.threadFactory.newThread(r);
        // With the pattern "acks-0-%d", the first two threads are named acks-0-1 and acks-0-2. A
        // null pattern keeps the default name.
        String name = namingPattern != null
                      ? String.format(namingPattern, threadCounter.incrementAndGet())
                      : thread.getName();
        // The default thread is passed in as the Runnable of a new thread with the chosen name in
        // the same group, so starting the returned thread runs r.
        return new Thread(thread.getThreadGroup(), thread, name);
    }
}
