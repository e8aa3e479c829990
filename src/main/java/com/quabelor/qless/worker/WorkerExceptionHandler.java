package com.quabelor.qless.worker;

import com.quabelor.qless.job.Job;

import java.util.List;

/** 
 * The job worker exception handler interface. The user can set a custom code to handle worker job
 * exception. For instance, the user can log error.
 */
public interface WorkerExceptionHandler
{
    /**
     * Called when the job worker gets an exception. 
     * 
     * @param worker - The worker object.
     * @param jobs - The job that is processing.
     * @param ex - the exception.
     * @param queueName - the queue name.
     */
    public void onException(Worker worker, List<Job> jobs, Exception ex, String queueName);
}
