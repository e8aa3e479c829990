/*
 * Names threads from a printf-style pattern and a counter that starts at 1, so "ntfn-filter-%d"
 * yields ntfn-filter-1, ntfn-filter-2 and so on. A null pattern keeps the default factory's name.
 */
package com.quabelor.notification.filter.service;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public class FilterThreadFactory implements ThreadFactory {

    public final static String FILTER_PROCESSOR_THREAD_PATTERN = "ntfn-filter-%d";

    private final ThreadFactory threadFactory = Executors.defaultThreadFactory();
    private final AtomicLong threadCounter = new AtomicLong();
    private final String namingPattern;

    public FilterThreadFactory(String namingPattern) {
        this.namingPattern = namingPattern;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = threadFactory.newThread(r);
        String name = namingPattern != null
                ? String.format(namingPattern, threadCounter.incrementAndGet())
                : thread.getName();

        // The default-factory thread serves as the Runnable of a new thread in the same group, so
        // r runs under the chosen name.
        return new Thread(thread.getThreadGroup(), thread, name);
    }
}
