/*
 * Wraps a non-null payload with the time it was cached, given in nanoseconds, and reports the
 * entry's age in milliseconds or as a minutes-and-seconds string.
 */
package com.quabelor.notification.filter.cache;

import java.util.concurrent.TimeUnit;

import lombok.NonNull;

public class CacheEntry<T> {

    private static final long MILLIS_TO_NANOS = 1_000_000;

    private final T payload;
    private final long cachedAtTimeNanos;

    private CacheEntry(@NonNull T payload, long cachedAtTimeNanos) {
        this.payload = payload;
        this.cachedAtTimeNanos = cachedAtTimeNanos;
    }

    public static <T> CacheEntry<T> of(@NonNull T payload, long cachedAtTimeNanos) {
        return new CacheEntry<>(payload, cachedAtTimeNanos);
    }

    public T get() {
        return payload;
    }

    public long getMillisSinceCached() {
        // Divides the stored nanoseconds down to milliseconds and subtracts them from the wall
        // clock, so cachedAtTimeNanos must be on the epoch scale for the age to mean anything.
        return System.currentTimeMillis() - (cachedAtTimeNanos / MILLIS_TO_NANOS);
    }

    public String getMinutesAndSecondsSinceCached() {
        long diffMillis = getMillisSinceCached();
        // The seconds part is the leftover after whole minutes: 125000 ms gives 2 minutes and 125
        // - 120 = 5 seconds, so "2m 5s".
        return String.format("%dm %ds",
                TimeUnit.MILLISECONDS.toMinutes(diffMillis),
                TimeUnit.MILLISECONDS.toSeconds(diffMillis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diffMillis)));
    }

    public long getCachedAtTimeNanos() {
        return cachedAtTimeNanos;
    }
}
