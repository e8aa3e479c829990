package com.quabelor.qless.job;

import java.util.List;
import java.util.Map;

/**
 * Common Job interface used in Producer and Consumer APIs. Also, two seamless
 * methods for easily interacting with Job instances. You can manage a
 * particular job via the job instance.
 *
 * <br><b>Thread-Safe:</b> Yes. Job interface can be invoked safely in a
 * multi-threaded environment. Every method is a single atomic operation as
 * implemented by Lua scripts. And Job instance does not own job states.</br>
 *
 */
public interface Job extends JobBase {

    /**
     * In JobImpl, cancel, move, complete, fail and retry notify each JobStateChangeListener before
     * and after the script call, and set the local state to the JobState name. Heartbeat, track,
     * depend, timeout, tag and priority calls notify nobody. Passing null user data to move or
     * heartbeat keeps the stored data; a non-null array replaces it before the call. complete()
     * completes with no next queue. retry with an empty group sends only the delay, so the message
     * is dropped too. undepend with a null or empty list removes every dependency. cancelRecurrent
     * acts on the jid it is given, not on this job.
     */
    public static final String RECUR_JOB_PREFIX = "recur_";

    /**
     * Move this job out of its existing queue and into another queue. If a
     * worker has been given this job, then that worker's attempts to heartbeat
     * that job will fail. Like Queue#put(...), this accepts a delay, and
     * dependencies
     *
     * @param queue Job will be placed in the target queue.
     * @param delay The time before event occurs or job gets ready.
     * @param userData User definable parameter.
     * @return Job unique identifier
     */
    public Object move(String queue, int delay, Object... userData);

    /**
     * Move this job out of its existing queue and into another queue. If a
     * worker has been given this job, then that worker's attempts to heartbeat
     * that job will fail. Like Queue#put(...), this accepts a delay.
     *
     * @param queue Job will be placed in the target queue.
     * @param delay The time before event occurs or job gets ready.
     * @return Job unique identifier
     */
    public Object move(String queue, int delay);

    /**
     * Complete the current job, optionally advancing it to another queue.
     *
     * @return result
     */
    public Object complete();

    /**
     *
     * Complete the current job, optionally advancing it to another queue. It is
     * also possible to put a delay before the job is ready to be popped again.
     * And dependencies, which also means you must wait for the job that it
     * depends on to be completed first.
     *
     * @param nextQueue The job will be put into next queue.
     * @param delay The time before event occurs or job gets ready.
     * @param depends The job will not be put into queue until dependencies are met. qless will mark the status of
     * the job as 'depends' until those jobs have been completed.
     * @return result
     */
    public Object complete(String nextQueue, int delay, List<String> depends);

    /**
     * Renew the lock on the item. It returns the new expiration time. If the
     * lock can't be renewed, then it returns null.
     *
     * @return new expired timestamp.
     */
    public long heartbeat();

    /**
     * with a new user data, Renew the lock on the item. It returns the new
     * expiration time. If the lock can't be renewed, then it returns -1.
     *
     * @param userData User definable parameters
     * @return new expired timestamp.
     */
    public long heartbeat(Object... userData);

    /**
     * Mark the particular job as failed, with the provided group and a more
     * specific message. By `group`, we mean some phrase that might be one of
     * several categorical modes of failure. The `message` is something more
     * job-specific, like perhaps a traceback.
     *
     * @param group
     * @param message
     * @return result
     */
    public Object fail(String group, String message);

    /**
     * Retries the job.
     *
     * @param delay is the amount of delay for retrying the job
     * @return result
     */
    public Object retry(int delay);

    /**
     * Marks a job as retried, with a provided group and message.
     *
     * @param delay is the amount of delay for retrying the job
     * @param group is the failure group that it should fail with if the
     * retries_left have been exhausted.
     * @param message is the failure message that is should be failed with if
     * the retries_left have been exhausted.
     * @return result
     */
    public Object retry(int delay, String group, String message);

    /**
     * Start tracking job.
     *
     * @return result
     *
     */
    public Object track();

    /**
     * Stop tracking job.
     *
     * @return result
     */
    public Object untrack();

    /**
     * Method to add some dependent jobs, so it is waiting for them to be
     * completed.
     *
     * @param jobIds dependent jobs
     * @return result
     */
    public Object depend(String... jobIds);

    /**
     * Method to add some dependent jobs, so it is waiting for them to be
     * completed.
     *
     * @param jobIds dependent jobs
     * @return result
     */
    public Object depend(List<String> jobIds);

    /**
     * Method to remove some dependent jobs, so that you don't have to wait for
     * them to complete any more. When you remove dependencies, if there are no
     * dependencies left, it will be scheduled automatically.
     *
     * @param jobIds dependent jobs
     * @return result
     */
    public Object undepend(List<String> jobIds);

    /**
     * Method to force job time out.
     *
     * @return result
     */
    public Object timeout();

    /**
     * Method to cancel a recurring job.
     *
     * @param jid Job unique identifier.
     * @return result
     */
    public Object cancelRecurrent(String jid);

    /**
     * Returns the Job state. Job state is one of complete, running, failed, and
     * waiting.
     *
     * @return job state
     */
    public String getState();

    /**
     * Returns true if a job is being tracked. In order to create tracking of a
     * job, you must call 'track' on the specific job.
     *
     * @return true/false
     */
    public boolean isTracked();

    /**
     * Returns a map of dependent jobs that are waiting for this job to complete
     * before running them.
     *
     * @return dependent jobs
     */
    public List<String> getDependents();

    /**
     * Returns the dependencies for this job.
     *
     * @return dependent jobs
     */
    public List<String> getDependencies();

    /**
     * Returns a map of failure groups to counts of the number of times that job
     * has been failed.
     *
     * @return failed results
     */
    public Map<String, String> getFailure();

    /**
     * Returns job history.
     *
     * @return job history
     */
    public JobHistory[] getHistory();

    /***
     * Return the job's original available retries.
     * 
     * @return The number of retries the job originally had.
     */
    public int getOriginalRetries();

    /***
     * Return the job's remaining retries.
     * 
     * @return The number of retries the job has left.
     */
    public int getRetriesLeft();
    
    /**
     * Returns the timestamp, in seconds since the epoch at which the job's lock
     * will expire
     *
     * @return expired timestamp
     */
    public long getExpiresAt();

}
