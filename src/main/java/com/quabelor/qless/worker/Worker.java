package com.quabelor.qless.worker;

import com.quabelor.qless.queue.Reader;

/**
 * The generic job queue consumer. User can use it pool the job queue for job and process it.
 */
public interface Worker extends Runnable
{
    /**
     * This will signal the worker thread to stop. The worker thread may not be
     * able to stop right away as it may be tring to pop or processing a list
     * of jobs. However, after this call, the thread will stop the work eventually.
     */
    public void signalStop();

    /** 
     * Stop the worker and wait for a certain of times for the thread to exit. 
     * 
     * @param timeInMills max time in mill second to wait before check the thread status. 
     */
    public void stopAndWait(long timeInMills);

    /**
     * Return true if there is uncompleted job otherwise false.
     * 
     * @return return a boolean if the worker is processing jobs. 
     */
    public boolean isProcessing();

    /**
     * The worker thread is running. 
     * @return    true if the worker thread is running else false
     */
    public boolean isRunning();

    /**
     * Return the queue name that the worker linked to.
     * @return  The queue name.
     */
    public String getQueueName();

    /**
     * Get the worker id.
     * @return The worker Id.
     */
    public String getWorkerName();


    /**
     * Set Optional of the queue reader. The worker may use existing queue
     * reader or create one if user does not pass in one.
     * 
     * @param reader - The queue reader.
     */
    public void setReader(Reader reader);
}
