package com.quabelor.qless.job;

/**
 * Recur Job interface.
 *
 */
public interface RecurJob extends JobBase {

    /**
     * Move this recurring job to another queue. Just like `put`, it accepts a `jid`, `className`, `data`, as well as all of
     * the optional arguments. It simply cancelling the current recurring job and inserting a new
     * one to pick up.
     *
     * @param nextQueue Recurring job moves to the next queue.
     * @return new recurring job.
     */
    public Object move(String nextQueue);

    /**
     * Sets the number of retries for this recurring job.
     *
     * @param retries Job is processed with this retries.
     * @return The new recurring job id
     */
    public Object setRetries(int retries);

    /**
     * Sets the interval (in seconds) at which this job should recur.
     *
     * @param interval job is processed in given interval.
     * @return The new recurring job id
     */
    public Object setInterval(int interval);

    /**
     * Sets the new classname for this job.
     *
     * @param className this job is about to change to the given className.
     * @return The new recurring job id
     */
    public Object setClassName(String className);

    /**
     * Sets the new user data for this job.
     *
     * @param userData Data may be changed for the up-coming job.
     * @return The new recurring job id
     */
    public Object setUserData(Object [] userData);

    /**
     * Sets the backlog for this recurring job.
     *
     * @param backlog
     * @return The new recurring job id
     */
    public Object setBacklog(int backlog);

}
