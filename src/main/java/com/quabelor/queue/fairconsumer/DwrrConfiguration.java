/*
 * Holds tuning values with defaults, set through chainable with-methods that throw
 * RuntimeException on out-of-range input. Weights are stored in milliseconds, 20 000 and 1 000 by
 * default. The prefetch also sizes each queue's local buffer at twice its value.
 */
package com.quabelor.queue.fairconsumer;

import java.util.concurrent.TimeUnit;

/**
 * Configuration settings
 */
public class DwrrConfiguration {
    private int sampleExpiredMinutes = 15;

    private long maximumWeight = TimeUnit.MILLISECONDS.convert(20l, TimeUnit.SECONDS);
    private long minimumWeight = TimeUnit.MILLISECONDS.convert(1l, TimeUnit.SECONDS);

    private int prefetch = 50;

    /**
     * Sets the fixed worker thread pool size and caps how many works may be added.
     */
    private int numberWorkers = 30;

    public DwrrConfiguration() {
    }

    public DwrrConfiguration withSampleExpiredMinutes(int sampleExpiredMinutes) {
        this.sampleExpiredMinutes = sampleExpiredMinutes;
        return this;
    }

    /**
     * Checks run in this order: maximum below zero, then minimum above maximum, then minimum below
     * zero; e.g. (5, -1) passes the first two and fails the third. Both values are stored as
     * given, with no unit conversion.
     */
    public DwrrConfiguration withMaximumAndMinimumWeight(int maximumWeight, int minimumWeight) {
        if(maximumWeight < 0) {
            throw new RuntimeException("maximum weight must >= 0");
        }
        if(minimumWeight > maximumWeight) {
            throw new RuntimeException("maximum weight must >= minimumWeight");
        }

        if(minimumWeight < 0) {
            throw new RuntimeException("minimum weight must >= 0");
        }
        this.maximumWeight = maximumWeight;
        this.minimumWeight = minimumWeight;
        return this;
    }

    public DwrrConfiguration withPrefetch(int prefetch) {
        if(prefetch <= 0) {
            throw new RuntimeException("prefetch must > 0");
        }
        this.prefetch = prefetch;
        return this;
    }

    public DwrrConfiguration withNumberWorkers(int numberWorkers) {
        if(numberWorkers <=0) {
            throw new RuntimeException("number of workers must > 0");
        }
        this.numberWorkers = numberWorkers;
        return this;
    }

    public int getSampleExpiredMinutes() {
        return sampleExpiredMinutes;
    }

    public long getMaximumWeight() {
        return maximumWeight;
    }

    public long getMinimumWeight() {
        return minimumWeight;
    }

    public int getPrefetch() {
        return prefetch;
    }

    public int getNumberWorkers() {
        return numberWorkers;
    }
}
