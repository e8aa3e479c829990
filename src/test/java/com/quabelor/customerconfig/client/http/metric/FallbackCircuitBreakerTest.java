/*
 * Exercises the breaker only through its marks and isAllowRequest: too few events keep it closed,
 * reaching the failure share opens it, and after the wait one test request passes, whose success
 * closes it again.
 */
package com.quabelor.customerconfig.client.http.metric;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FallbackCircuitBreakerTest {

    @Test
    void staysClosedBelowTheVolumeThreshold() {
        // Three failures are all failures, yet they stay under the 4 events that the third
        // argument requires before the share counts.
        FallbackCircuitBreaker breaker = new FallbackCircuitBreaker(50, 10_000, 4, 60_000);
        breaker.markFailure();
        breaker.markFailure();
        breaker.markFailure();
        assertTrue(breaker.isAllowRequest());
    }

    @Test
    void opensAtTheThresholdThenLetsOneTestThroughAndClosesOnSuccess() throws InterruptedException {
        // The second argument of 100 is shorter than the 150 ms sleep below.
        FallbackCircuitBreaker breaker = new FallbackCircuitBreaker(50, 100, 4, 60_000);
        breaker.markFailure();
        breaker.markFailure();
        breaker.markSuccess();
        breaker.markSuccess();
        assertFalse(breaker.isAllowRequest(), "2 failures in 4 events reach 50%");

        Thread.sleep(150);
        assertTrue(breaker.isAllowRequest(), "one test request after the sleep interval");
        assertFalse(breaker.isAllowRequest(), "only one per interval");

        breaker.markSuccess();
        // the failure percentage is cached for 500 ms; after that the cleared counter keeps it closed
        Thread.sleep(600);
        assertTrue(breaker.isAllowRequest());
    }
}
