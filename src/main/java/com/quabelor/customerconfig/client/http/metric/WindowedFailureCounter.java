/*
 * Keeps a time-stamped list of failure and success events and turns it into an error percentage
 * over a sliding window. Writers append under a lock. getErrorPercentage prunes expired events and
 * recomputes at most once per throttle period, and returns a cached volatile value in between.
 */
package com.quabelor.customerconfig.client.http.metric;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class WindowedFailureCounter {

    private static final long THROTTLE_THRESHOLD = 500;
    private final Object lock = new Object();
    protected List<TemporalEvent> counters;
    protected AtomicLong lastCheckedTimestamp;
    /**
     * Volatile so that callers who skip recomputation still read the latest result without taking
     * the lock.
     */
    protected volatile int errorPercentage;
    protected int volumeThreshold;
    protected long windowThreshold;

    public WindowedFailureCounter(int volumeThreshold, long windowThreshold) {
        this.volumeThreshold = volumeThreshold;
        this.windowThreshold = windowThreshold;
        this.counters = new LinkedList<>();
        this.lastCheckedTimestamp = new AtomicLong();
        this.errorPercentage = 0;
    }

    public void clear() {
        synchronized (lock) {
            counters.clear();
        }
    }

    public void increment() {
        synchronized (lock) {
            counters.add(new TemporalEvent(true));
        }
    }

    public void decrement() {
        synchronized (lock) {
            counters.add(new TemporalEvent(false));
        }
    }

    public int getErrorPercentage() {
        final long lastTested = lastCheckedTimestamp.get();
        // throttle checking the error percentage
        if (System.currentTimeMillis() - THROTTLE_THRESHOLD > lastTested) {
            synchronized (lock) {
                final long now = System.currentTimeMillis();
                final long minThreshold = now - windowThreshold;
                // Only one thread per throttle period recomputes; a thread whose compare-and-set
                // fails returns the cached value. The timestamp starts at zero, so the first call
                // recomputes.
                if (lastCheckedTimestamp.compareAndSet(lastTested, now)) {
                    int totalOccurrence = 0;
                    int failedCount = 0;
                    for (Iterator<TemporalEvent> it = counters.iterator(); it.hasNext();) {
                        TemporalEvent event = it.next();
                        // filter out old records
                        if (event.getTime() < minThreshold) {
                            // Expired events are removed, not just skipped, so the list holds only
                            // events within the window.
                            it.remove();
                            continue;
                        }
                        totalOccurrence++;
                        if (event.isValue()) {
                            failedCount++;
                        }
                    }
                    // Below volumeThreshold events the percentage is forced to 0, so a handful of
                    // requests cannot trip a breaker. Example: volume 10 and 12 events with 3
                    // failed gives (3/12)*100 = 25, and 33.3 would truncate to 33.
                    if (totalOccurrence >= volumeThreshold) {
                        errorPercentage = (int) (((double) failedCount / (double) totalOccurrence) * 100);
                    } else {
                        errorPercentage = 0;
                    }
                }
            }
        }
        return errorPercentage;
    }

    /**
     * One recorded outcome: true marks a failure (from increment), false a success (from
     * decrement), stamped with its creation time in milliseconds.
     */
    static class TemporalEvent {
        private final long time;
        private final boolean value;

        public TemporalEvent(boolean value) {
            this.value = value;
            this.time = System.currentTimeMillis();
        }

        public long getTime() {
            return time;
        }

        public boolean isValue() {
            return value;
        }
    }
}
