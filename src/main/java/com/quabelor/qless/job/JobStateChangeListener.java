package com.quabelor.qless.job;

/**
 * Job state change listener
 */
public interface JobStateChangeListener {

    /**
     * Job state is changed.
     *
     * @param job job instance
     * @param jobState
     * @param args
     */
    public void before(Job job, JobState jobState, String... args);

    /**
     * Job state is changed.
     *
     * @param job job instance
     * @param jobState
     * @param args
     */
    public void after(Job job, JobState jobState, String... args);
}
