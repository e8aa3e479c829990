/*
 * Decides whether requests may go out, based on the failure percentage from a
 * WindowedFailureCounter. Callers report outcomes through markSuccess and markFailure and ask
 * isAllowRequest before sending. Once the percentage reaches the threshold the breaker opens.
 * While open it lets one trial request through per sleep duration, and a success closes it and
 * clears the counter.
 */
package com.quabelor.customerconfig.client.http.metric;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class FallbackCircuitBreaker {

    private final WindowedFailureCounter failureCounter;
    private final int circuitBreakerErrorThresholdPercentage;
    private final long circuitBreakerSleepDuration;
    private final AtomicBoolean isCircuitBreakerOpen;
    private final AtomicLong lastOpenedOrTestedTimestamp;

    public FallbackCircuitBreaker(int circuitBreakerErrorThresholdPercentage, long circuitBreakerSleepDuration,
                                  int circuitBreakerVolumeThreshold, long circuitBreakerWindowThreshold) {
        failureCounter = new WindowedFailureCounter(circuitBreakerVolumeThreshold, circuitBreakerWindowThreshold);
        this.circuitBreakerErrorThresholdPercentage = circuitBreakerErrorThresholdPercentage;
        this.circuitBreakerSleepDuration = circuitBreakerSleepDuration;
        isCircuitBreakerOpen = new AtomicBoolean();
        lastOpenedOrTestedTimestamp = new AtomicLong();
    }

    public void markSuccess() {
        if (isCircuitBreakerOpen.get()) {
            // Only the thread that wins this compare-and-set clears the history; a success while
            // closed is instead recorded as a non-failure event, which lowers the percentage.
            if (isCircuitBreakerOpen.compareAndSet(true, false)) {
                failureCounter.clear();
            }
        } else {
            failureCounter.decrement();
        }
    }

    public void markFailure() {
        failureCounter.increment();
    }

    public boolean isAllowRequest() {
        return !testOpen() || runSingleTest();
    }

    protected boolean testOpen() {
        if (isCircuitBreakerOpen.get()) {
            return true;
        }

        // Example: with threshold 50, a reported 40 keeps the breaker closed, while 50 or more
        // opens it.
        if (circuitBreakerErrorThresholdPercentage > failureCounter.getErrorPercentage()) {
            return false;
        }
        // returns true if the circuit breaker wasn't previously set to open to represent that this is the open transition
        if (isCircuitBreakerOpen.compareAndSet(false, true)) {
            lastOpenedOrTestedTimestamp.set(System.currentTimeMillis());
        }
        return true;
    }

    protected boolean runSingleTest() {
        final long lastTested = lastOpenedOrTestedTimestamp.get();
        // With a 5000 ms sleep, the first caller after the last open or test plus 5000 wins the
        // compare-and-set and moves the timestamp, so concurrent callers are refused for another
        // 5000 ms.
        return isCircuitBreakerOpen.get() && System.currentTimeMillis() > lastTested + circuitBreakerSleepDuration
                && lastOpenedOrTestedTimestamp.compareAndSet(lastTested, System.currentTimeMillis());
    }
}
