/*
 * Tracks one worker's per-queue state for deficit round robin. DwrrWork adds the global slot's
 * quantum to the deficit at the start of each pass. It then polls messages while the deficit
 * covers the current message weight, and subtracts each message's processing time from the
 * deficit. The weight is interpolated between the configured minimum and maximum weight, from
 * where the latest processing time falls between the observed fastest and slowest times.
 */
package com.quabelor.queue.fairconsumer;

import java.util.concurrent.TimeUnit;

public class LocalSlot {
    private DwrrSlot globalSlot;
    private DwrrConfiguration configuration;
    /**
     * Credit in milliseconds of processing time; it can go negative, carrying the overrun into the
     * next round.
     */
    private long deficit;
    private long maxConsumeTime;
    private long minConsumeTime; // Saved min consume time
    private long maxConsumeTimeSetTime; // The time max consume time saved
    private long minConsumeTimeSetTime; // Last time min consume time saved
    private long messageWeight;

    LocalSlot(DwrrConfiguration configuration, DwrrSlot globalSlot) {
        this.configuration = configuration;
        this.globalSlot = globalSlot;
        messageWeight = configuration.getMaximumWeight();
    }

    void resetDeficit() {
        deficit = 0;
    }

    /**
     * Despite the name, this adds the quantum, granting the next round's credit.
     */
    long reduceDeficit() {
        deficit += globalSlot.getQuantum();
        return deficit;
    }

    long increaseDeficit(long cost) {
        deficit -= cost;
        return deficit;
    }

    long getDeficit() {
        return deficit;
    }

    DwrrSlot getGlobalSlot() {
        return globalSlot;
    }

    /**
     * With weighting off (maximum not above minimum), every message costs the maximum weight.
     */
    long getMessageWeight() {
        if(shouldCalculateWeight())
            return messageWeight;
        return configuration.getMaximumWeight();
    }

    void updateMessageWeight(long timeSpend) {
        if(!shouldCalculateWeight())
            return;
        long currentTime = System.currentTimeMillis();
        if(timeSpend > maxConsumeTime) {
            maxConsumeTime = timeSpend;
            maxConsumeTimeSetTime = currentTime;
        }
        // Zero means no minimum sample yet.
        if(minConsumeTime == 0 || timeSpend < minConsumeTime) {
            minConsumeTime = timeSpend;
            minConsumeTimeSetTime = currentTime;
        }
        // A negative expiry disables aging, so the extremes only ever widen.
        if(configuration.getSampleExpiredMinutes() >= 0) {
            /*
               If max consume time not set after certain minutes, we should check the time to update max consume time.
               Otherwise, max consume time will never change
             */
            if (currentTime - maxConsumeTimeSetTime > TimeUnit.MILLISECONDS.convert(configuration.getSampleExpiredMinutes(), TimeUnit.MINUTES) && timeSpend > minConsumeTime) {
                maxConsumeTime = timeSpend;
                maxConsumeTimeSetTime = currentTime;
            }
            if (currentTime - minConsumeTimeSetTime > TimeUnit.MILLISECONDS.convert(configuration.getSampleExpiredMinutes(), TimeUnit.MINUTES) && timeSpend < maxConsumeTime) {
                minConsumeTime = timeSpend;
                minConsumeTimeSetTime = currentTime;
            }
        }
        setMessageWeight(timeSpend);
    }

    private void setMessageWeight(long timeSpend) {
        long factor = configuration.getMaximumWeight();
        long min = configuration.getMinimumWeight();

        // Equal extremes, as after the first sample, leave the weight as is and avoid dividing by
        // zero.
        if(maxConsumeTime == minConsumeTime)
            return;
        // factor = min + (maxFactor - min) * (timeSpend - minConsumeTime) / (maxConsumeTime - minConsumeTime)
        double df = (double)(timeSpend - minConsumeTime) / (maxConsumeTime - minConsumeTime);
        // E.g. weights 10..100, times 20..220ms, spent 70: df=0.25, 10+0.25*90=32.5, rounded to
        // 33.
        factor = (new Double(Math.round(min + df * (factor - min)))).longValue();
        messageWeight = factor > configuration.getMaximumWeight() ? configuration.getMaximumWeight() : factor;
    }

    private boolean shouldCalculateWeight() {
        return configuration.getMaximumWeight() > configuration.getMinimumWeight();
    }
}
