package com.quabelor.qless.job;

import java.util.Map;

/**
 * QLess Job in Json format.
 */
public class JsonJob {

    /**
     * Key of the user-data entry inside a job's data JSON. JobImpl writes it and AbstractJob reads
     * it back.
     */
    public static final String UDATA = "udata";
    private String queue;
    private String jid;
    /**
     * Tags, dependents and dependencies are untyped. AbstractJob and JobImpl only copy them when
     * the value is a List, so any other shape is ignored.
     */
    private Object tags;
    private int priority;
    /**
     * Holds the job class name, read through getClassName.
     */
    private String klass;
    /**
     * AbstractJob calls toString on this and parses the result as a string map holding the udata
     * entry.
     */
    private Object data;
    /**
     * JobImpl takes this as the original retry count for every job, recurring or not.
     */
    private int retries;
    private String state;
    private boolean tracked;
    private Map<String, String> failure;
    private JobHistory[] history;
    private Object dependents;
    private Object dependencies;
    /**
     * Read through getExpiresAt. JobImpl's heartbeat replaces its own copy with the script reply.
     */
    private long expires;
    /**
     * Read through getRetriesLeft.
     */
    private int remaining;
    private String worker;
    // fields below is for a recurring job
    private static final int INVALID_INTERVAL = -1;
    /**
     * Stays -1 when the JSON has no interval, which marks a non-recurring job; an explicit -1
     * reads the same way.
     */
    private int interval = INVALID_INTERVAL;
    private int count;
    private int offset;
    private int backlog;

    /**
     * Returns queue name where the job is residing. An exception will be thrown
     * if queue name unknown.
     *
     * @return queue name
     */
    public String getQueueName() {
        return this.queue;
    }

    /**
     * Returns the job id. It is generated when creation of the Job.
     *
     * @return job id
     */
    public String getJid() {
        return this.jid;
    }

    /**
     * Returns tags describing the job.
     *
     * @return tags
     */
    public Object getTags() {
        return this.tags;
    }

    /**
     * Returns priority. Higher number, more importance.
     *
     * @return priority
     */
    public int getPriority() {
        return this.priority;
    }

    /**
     * Returns class name for the process method. Every job instance is executed
     * by invoking the method with a specific Job instance.
     *
     * @return qualified class name
     */
    public String getClassName() {
        return this.klass;
    }

    /**
     * Returns job state. Job state is one of waiting, complete, failed, and
     * waiting.
     *
     * @return job state
     */
    public String getState() {
        return this.state;
    }

    /**
     * Returns true if a job is being tracked. In order to create tracking of a
     * job, you must call 'track' method on the specific job.
     *
     * @return true/false
     */
    public boolean isTracked() {
        return this.tracked;
    }

    /**
     * Returns a map of failure groups to counts of the number of times that job
     * has been failed.
     *
     * @return failed results
     */
    public Map<String, String> getFailure() {
        return this.failure;
    }

    /**
     * Returns job history.
     *
     * @return job history
     */
    public JobHistory[] getHistory() {
        return this.history;
    }

    /**
     * Returns a map of dependent jobs that are waiting for this job to complete
     * before running them.
     *
     * @return dependent jobs
     */
    public Object getDependents() {
        return this.dependents;
    }

    /**
     * Returns dependencies for this job.
     *
     * @return dependent jobs
     */
    public Object getDependencies() {
        return this.dependencies;
    }

    /**
     * Returns the timestamp, in seconds since the epoch which the job's lock
     * will expire.
     *
     * @return expire timestamp
     */
    public long getExpiresAt() {
        return this.expires;
    }

    /**
     * Returns number of retries left
     *
     * @return number of retries
     */
    public int getRetriesLeft() {
        return this.remaining;
    }

    /**
     * Returns the identifier of the worker that processed it.
     *
     * @return worker name
     */
    public String getWorkerName() {
        return this.worker;
    }

    /**
     * Interval is used for a recurring job.
     *
     * @return interval
     */
    public int getInterval() {
        return this.interval;
    }

    /**
     * Retries is used for a recurring job.
     *
     * @return retries
     */
    public int getRetries() {
        return this.retries;
    }

    /**
     * Count is used for a recurring job.
     *
     * @return count
     */
    public int getCount() {
        return this.count;
    }

    /**
     * Offset is used for a recurring job.
     *
     * @return offset
     */
    public int getOffset() {
        return this.offset;
    }

    /**
     * Backlog is used for a recurring job.
     *
     * @return backlog
     */
    public int getBacklog() {
        return this.backlog;
    }

    /**
     * Returns whether it is a recurring job.
     *
     * @return true/false
     */
    public boolean isRecurrentJob() {
        return this.interval != INVALID_INTERVAL;
    }

    /**
     * Data used in extended API.
     *
     * @return created JSON string
     */
    public Object getData() {
        return this.data;
    }
}
