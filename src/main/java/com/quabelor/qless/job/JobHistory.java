package com.quabelor.qless.job;

/**
 * Job history
 */
public class JobHistory {

    /**
     * No setters. Values only come from deserializing a job's JSON history, so field names must
     * match its keys.
     */
    private String q;
    private long popped;
    private long put;
    private String worker;

    /**
     * Returns name of queue where job hops
     *
     * @return queue name
     */
    public String getQ() {
        return q;
    }

    /**
     * Returns when job is popped out right before
     *
     * @return timestamp when popped out
     */
    public long getPopped() {
        return popped;
    }

    /**
     * Returns when job is put right before
     *
     * @return timestamp when job is put right before
     */
    public long getPut() {
        return put;
    }

    /**
     * Returns recent worker who processed the job right before
     *
     * @return worker name
     */
    public String getWorker() {
        return worker;
    }

}
