package com.quabelor.qless.job;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Common Job interface used in Producer and Consumer. A particular job can be
 * interactively manipulated via the Job instance.
 *
 * <br>Thread-Safe: Yes. All of operations are single atomic operation. As a
 * consequence, it is not required to synchronize any blocks to make it safe.</br>
 *
 */
public interface JobBase {

    /**
     * Process the Job, One QLess job instance must be processed once.
     *
     * @throws ClassNotFoundException
     * @throws SecurityException
     * @throws NoSuchMethodException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws InstantiationException
     */
    public void process() throws ClassNotFoundException, SecurityException, NoSuchMethodException,
        IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException;

    /**
     * Returns queue name where the job is residing. An exception will be thrown
     * if queue name unknown.
     *
     * @return queue name
     */
    public String getQueueName();

    /**
     * Returns the job id. It is generated when creation of the Job.
     *
     * @return job id
     */
    public String getJid();

    /**
     * Returns priority. Higher number, more importance
     *
     * @return priority
     */
    public int getPriority();

    /**
     * Returns class name for the process method. Every job instance is executed
     * by invoking the method with a specific Job instance.
     *
     * @return qualified class name
     */
    public String getClassName();

    /**
     * Cancel a job. It is gone.
     *
     * @return return cancelled Job ID. return null if the given job is not
     * canceled.
     */
    public Object cancel();

    /**
     * Tag a job with these tags. Tags are strings to describe a job. One job
     * can be tagged by multiple tags.
     *
     * @param tags Multiple strings describing the job
     * @return null if already tagged. Otherwise, return JobID.
     */
    public Object tag(String... tags);

    /**
     * Tag a job with these tags. Tags are strings to describe a job. One job
     * can be tagged by multiple tags.
     *
     * @param tags A List of strings describing the job
     * @return null if already tagged. Otherwise, return JobID.
     */
    public Object tag(List<String> tags);

    /**
     * Remove these tags from the job.
     *
     * @param tags Multiple strings describing the job
     * @return null if already untagged. Otherwise, return the JobID.
     */
    public Object untag(String... tags);

    /**
     * Remove these tags from the job
     *
     * @param tags A List of strings describing the job
     * @return null if already untagged. Otherwise, return the JobID.
     */
    public Object untag(List<String> tags);

    /**
     * Get tags
     *
     * @return a List of tags describing this job
     */
    public Object getTags();

    /**
     * Set priority, the school integer value. Higher number, more importance
     *
     * @param priority
     * @return result
     */
    public Object setPriority(int priority);

    /**
     * Set priority, the school integer value. Higher number, more importance
     *
     * @param priority see {@link Priority}
     * @return result
     */
    public Object setPriority(Priority priority);

    /**
     * Gets userData, the Json value given at job inception.
     *
     * @return userData, and qless will convert it to JSON String.
     */
    public Object[] getUserData();

}
