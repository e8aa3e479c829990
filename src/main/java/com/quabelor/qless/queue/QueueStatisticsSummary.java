/*
 * Result of Queue.getStatistics, parsed from the STATS JSON: run and wait timings plus failure,
 * retry and failed counts, with no setters.
 */
package com.quabelor.qless.queue;

public class QueueStatisticsSummary {

    private QueueStatistics run;
    private QueueStatistics wait;
    private int failures;
    private int retries;
    private int failed;

    public QueueStatistics getRun() {
        return run;
    }

    public QueueStatistics getWait() {
        return wait;
    }

    public int getFailures() {
        return failures;
    }

    public int getRetries() {
        return retries;
    }

    public int getFailed() {
        return failed;
    }

}
