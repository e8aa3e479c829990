/*
 * Supplies cache time as epoch-based nanoseconds: while history is replayed, time moves only
 * through advanceTo, and after goLive it follows the system clock shifted onto the same scale.
 * advanceTo is rejected once live.
 */
package com.quabelor.notification.filter.ticker;

import com.github.benmanes.caffeine.cache.Ticker;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import lombok.NonNull;

public class HistoryReplayingTicker implements Ticker {
    private static final long MILLIS_TO_NANOS = 1000000;

    // Shifts System.nanoTime() onto the epoch-based nanosecond scale used while replaying
    private final long nanoOffset = System.currentTimeMillis() * MILLIS_TO_NANOS - System.nanoTime();
    private final AtomicLong nanos = new AtomicLong(0);
    private final AtomicBoolean isLive = new AtomicBoolean(false);

    public HistoryReplayingTicker() {
        nanos.set(0);
    }

    public HistoryReplayingTicker(@NonNull Date start) {
        nanos.set(start.getTime() * MILLIS_TO_NANOS);
    }

    public long read() {
        return isLive.get() ?
                System.nanoTime() + nanoOffset :
                nanos.get();
    }

    /**
     * Returns the previous flag, so true means it was already live; nothing switches it back.
     */
    public boolean goLive() {
        return isLive.getAndSet(true);
    }

    public void advanceTo(@NonNull Date date) {
        if (isLive.get()) {
            throw new IllegalStateException("Cannot advance ticker to a datetime after history replay has finished");
        }

        long instantNanos = date.getTime() * MILLIS_TO_NANOS;
        // Keeps the larger value, so replayed time never moves backwards: advancing to an earlier
        // date leaves it unchanged.
        nanos.getAndUpdate( n -> n > instantNanos ? n : instantNanos);
    }
}
