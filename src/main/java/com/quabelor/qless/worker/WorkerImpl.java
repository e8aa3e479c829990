/*
 * Runs a polling loop on its own thread that pops batches of jobs from a queue reader and
 * processes them. Jobs run one at a time through each job's own process method when the context
 * has no job handlers; otherwise the whole batch goes to every handler. The jobs in progress are
 * kept in currentJobs, guarded by the worker's own monitor, and other threads read this list
 * through isProcessing. The optional lock-lost handler scans the same list and stops the worker
 * when one of its jobs loses its lock. Between empty polls the thread waits on lock, and
 * signalStop cuts the wait short; on exit the worker is deregistered through a Lua command and the
 * listener is stopped.
 */
package com.quabelor.qless.worker;

import com.quabelor.qless.Context;
import com.quabelor.qless.event.EventHandler;
import com.quabelor.qless.event.EventListener;
import com.quabelor.qless.exception.InvalidParameterException;
import com.quabelor.qless.job.Job;
import com.quabelor.qless.job.JobHandler;
import com.quabelor.qless.lua.LuaCommand;
import com.quabelor.qless.queue.Reader;
import com.quabelor.qless.queue.ReaderImpl;
import com.quabelor.qless.util.JsonUtility;
import com.quabelor.qless.util.Utility;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WorkerImpl provide the basic functionality for most workers to get and
 * process the job. If the current worker does not satisfy user, please come
 * back with new features.
 */
public class WorkerImpl extends Thread implements Worker
{
    private static Logger logger = LoggerFactory.getLogger(WorkerImpl.class);
    /**
     * Default wait between empty polls, in milliseconds, used by the three-argument constructor.
     */
    private static long DEFAULT_SLEEP_INTERVAL = 500;
    /**
     * Default for maxJobs, the number of jobs asked of the reader on each pop.
     */
    private static int DEFAULT_BATCH_SIZE = 10;
    private final Context context;
    private final String queueName;
    private Reader reader;
    private final EventListener listener;
    private final WorkerExceptionHandler exceptionHandler;
    /**
     * Milliseconds without popped jobs after which run leaves its loop; zero or less turns the
     * check off.
     */
    private final long keepAliveTimeout;
    private int maxJobs = DEFAULT_BATCH_SIZE;
    private final long sleepInterval;
    /**
     * Time of the last pop that returned jobs; it starts at construction, so the idle timeout
     * counts from then until the first batch.
     */
    private long lastBusyTime = System.currentTimeMillis();

    /**
     * Volatile because signalStop and the lock-lost handler set it from other threads while run
     * reads it on each loop.
     */
    private volatile boolean stop;
    /**
     * Used only for the timed wait in pause and the wake-up in signalStop, apart from the worker's
     * own monitor that guards currentJobs.
     */
    private Object lock = new Object();
    /**
     * Jobs handed out but not yet finished; it is changed only through the synchronized helpers
     * below, so isProcessing gets a consistent view.
     */
    private List<Job> currentJobs = new LinkedList<Job>();

    /**
     * Runs on the event listener's thread; the message is read as a JSON object with string fields
     * event and jid.
     */
    private class LockLostEventHandler implements EventHandler 
    {

        @Override
        public void onReceiveEvent(String channel, String message)
        {
            // A null, blank or {} message yields an empty map, so both lookups return null and the
            // handler returns early.
            Map<String, String> data = getContext().getJsonUtility().getMap(message, JsonUtility.STRING_MAP);
            String event = data.get("event");
            String jid = data.get("jid");
            
            if (jid == null || event == null
                    || !event.equalsIgnoreCase("lock_lost")) {
                return;
            }
            
            // Holds the same monitor as the synchronized currentJobs helpers, so the worker thread
            // cannot change the list during the scan.
            synchronized(WorkerImpl.this){
                for(Job job : currentJobs){
                    if(job.getJid().equalsIgnoreCase(jid)){
                        stop = true;
                        // Interrupts this worker thread to break a wait in pause; with stop set,
                        // run leaves its loop after the current iteration.
                        interrupt();
                        logger.warn("The worker losts job lock.");
                        break;
                    }
                }
            }
        }
    }

    /**
     * Construct a worker object. The sleep time interval is default 500ms.
     * 
     * @param context - The Qless globle context.
     * @param queueName - The queue name that the worker work on.
     * @param workerName - The worker instance name.
     *
     * @throws InvalidParameterException If the queue or worker name is empty. 
     */
    public WorkerImpl(Context context, String queueName, String workerName)
    {
        // No keep-alive timeout, no exception handler and no lock-lost listener.
        this(context, queueName, workerName, 0, null, false, DEFAULT_SLEEP_INTERVAL);
    }

    /**
     * Create a Worker.
     * 
     * @param context - The Qless context.
     * @param queueName - The queue name where the jobs are from.
     * @param workerName - the name of the worker.
     * @param keepAliveTimeout - The worker within a pool that exists more than
     *                          keepAliveTimeout and does not process job is recycled.
     * @param exceptionHandler - The worker exception handler.
     * @param startSubscriber - The flag used to start event listener or not.
     * @param sleepInterval - The worker sleep time between the queue polling.   
     */
    public WorkerImpl(Context context, String queueName, String workerName, long keepAliveTimeout,
            WorkerExceptionHandler exceptionHandler, boolean startSubscriber, long sleepInterval)
    {
        // The checks run before any field is set, so an empty name throws before a listener or
        // reader is made.
        if(Utility.isEmptyString(queueName)){
            throw new InvalidParameterException("Queue name must not empty");
        }
        
        if(Utility.isEmptyString(workerName)){
            throw new InvalidParameterException("Worker name must not empty");
        }
        
        this.context = context;
        this.queueName = queueName;
        this.keepAliveTimeout = keepAliveTimeout;
        this.exceptionHandler = exceptionHandler;

        // The listener subscribes to a channel named after this worker; it is only started when
        // run begins.
        if (startSubscriber) {
            this.listener = new EventListener(context, "ql:w:" + workerName);
            this.listener.registerEventHandler(new LockLostEventHandler());

        } else {
            this.listener = null;
        }

        // The thread name serves as the worker name returned by getWorkerName and sent on
        // deregistration.
        this.setName(workerName);
        this.reader = new ReaderImpl(context, queueName, workerName);
        this.sleepInterval = sleepInterval;
        this.reader = new ReaderImpl(context, queueName, workerName);
    }

    /**
     * Start the worker listener and pop a list of job due to given batch
     * configuration. and process job.
     */
    public void run()
    {
        logger.info("Worker starting");
        
        // Started on the worker thread itself before the first pop, so lock-lost events for popped
        // jobs can be received.
        startLostLockListener();
        
        try
        {
            while (!stop)
            {
                try
                {   
                    //If no jobs pause a while
                    if (popAndProcessJobs() == 0)
                    {
                        pause();
                    }
                    
                    // Reports a clean iteration to the connection watchdog; the catch below makes
                    // the same call with the exception.
                    getContext().getConnectionWatchDog().endOfRun(this, null);
                    
                } catch (Exception ex)
                {
                    // The finally blocks in popAndProcessJobs have already run, so this copy holds
                    // only jobs still marked current, often none.
                    processExceptionCallback(getCurrentJobs(), ex);
                    getContext().getConnectionWatchDog().endOfRun(this, ex);
                    // Pausing after a failure keeps a repeating error, such as a lost connection,
                    // from retrying without delay.
                    pause();
                }

                // Example: with keepAliveTimeout 60000 and lastBusyTime 1000, the loop ends once
                // the clock passes 61000 ms with no jobs popped.
                if(keepAliveTimeout > 0 && lastBusyTime + keepAliveTimeout < System.currentTimeMillis()){
                    logger.info("Worker is idle too long.");
                    break;
                }
            }
        }finally{
            // Runs however the loop ends, so the worker is always deregistered and the listener
            // stopped.
            deregisterWorker();
            stopLostLockListener();
        }
        
        logger.info("Worker exits");
    }

    protected void pause()
    {
        try
        {
            synchronized (lock)
            {
                // Waits up to sleepInterval ms; signalStop's notifyAll ends the wait early, so
                // stopping need not take a whole interval.
                lock.wait(getSleepInterval());
            }

        } catch (InterruptedException e)
        {
             // The interrupt only ends the wait; run's loop then decides by stop, which the
             // lock-lost handler sets before interrupting.
             Thread.interrupted();
        }
    }

    public void signalStop()
    {
        // stop is set before the notify, so the woken thread sees it when run re-tests its loop.
        stop = true;
        synchronized (lock)
        {
            lock.notifyAll();
        }
        
        // Stops the listener from the calling thread; run's finally calls stopLostLockListener
        // again when the thread exits.
        stopLostLockListener();
    }

    public void stopAndWait(long waitTime)
    {
        signalStop();
        try
        {
            // Waits at most waitTime ms; the thread may still be alive afterwards if a batch is
            // running.
            join(waitTime);
            
        } catch (InterruptedException e)
        {
            Thread.interrupted();
        }
    }

    /**
     * Synchronized on the worker like the currentJobs helpers, so other threads may call it while
     * jobs are added or removed.
     */
    public synchronized boolean isProcessing()
    {
        return !this.currentJobs.isEmpty();
    }

    public boolean isRunning()
    {
        // True from start until the thread ends, whether polling, waiting or processing.
        return getState() != State.TERMINATED && getState() != State.NEW;
    }
    
    /**
     * Pop a list of jobs and process them.
     * @return the number of jobs popped.
     */
    protected int popAndProcessJobs()
    {
        // Asks for up to maxJobs jobs; a null or empty result returns 0 and leaves lastBusyTime
        // unchanged.
        List<Job> jobs = getReader().pop(getMaxJobs());
        if (jobs != null && !jobs.isEmpty()){
            
            logger.debug("Worker begins to process the job");
            
            List<JobHandler> handlers = getContext().getJobHandlers();
            // With no handlers each job is marked current only for its own run; with handlers the
            // whole batch stays current until every handler has seen it.
            if (handlers.isEmpty())
            {
                //If no job handlers are register, try to call custom defined processing 
                for (Job job : jobs)
                {
                    this.addCurrentJob(job);
                    logger.debug("call custom process method");
                    try
                    {
                        processJob(job); 
                        
                    } finally
                    {
                        // Unmarks the job even if processJob throws, so isProcessing does not stay
                        // true.
                        this.removeCurrentJob(job);
                    }
                }
                
            } else{
                //Otherwise send the job to job handler and let them do the
                //processing.
                logger.debug("call onRecieveJob");

                this.addCurrentJobs(jobs);
                try{
                    processJobs(jobs, handlers);
                    
                }finally{
                    // Clears the whole list, which holds only this batch because only the worker
                    // thread adds to it.
                    this.removeAllCurrentJob();
                }
            }
            
            // Set after the batch finishes, so a long batch still counts as busy time for the
            // keep-alive check.
            this.lastBusyTime = System.currentTimeMillis();
            logger.debug("Batch jobs processed");
            
            // Counts popped jobs whether or not they succeeded.
            return jobs.size();
        }
        
        return 0;
    }
    
    /**
     * By default, we use the built in job.process method. This will get the class name from the job and
     * call process method under that class.  
     */
    private void processJob(Job job)
    {   
        try
        { 
            job.process();
            
        } catch (Exception ex)
        {   
            // Without an exception handler the job is logged and failed here; with one, the
            // handler gets a one-job list and this code does not fail the job.
            if(this.getExceptionHandler() == null) {
                handleException(job, ex);
                
            } else {
                List<Job> jobs = Collections.singletonList(job);
                this.getExceptionHandler().onException(this, jobs, ex, getQueueName());
            }
        }
        
    }
    
    /**
     * Pass the jobs to each registered job handler.
     */
    private void processJobs(final List<Job> jobs, final List<JobHandler> handlers)
    {
        // Each handler gets the same batch; an exception from one is handled, and the next handler
        // is still called.
        for(JobHandler handler : handlers){
            try
            { 
                handler.onReceiveJobs(jobs);
                
            } catch (Exception ex)
            {   
                if(this.getExceptionHandler() == null) {
                    handleException(jobs, ex);
                    
                } else {
                    this.getExceptionHandler().onException(this, jobs, ex, getQueueName());
                }
            }
        }
        
    }

    /**
     * Builds a message naming the job's class for the reflection and interrupt exception types;
     * other types are only logged before the job is failed.
     */
    private void handleException(Job job, Exception e)
    {
        String msg = "";
        if (e instanceof ClassNotFoundException)
        {
            msg = Utility.getFormattedString("Failed to load class %s. Exception: %s", job.getClassName(),
                    e.getMessage());
            logger.error(msg, e);

        } else if (e instanceof SecurityException)
        {
            msg = Utility.getFormattedString("Failed to load class %s. Exception: %s", job.getClassName(),
                    e.getMessage());
            logger.error(msg, e);

        } else if (e instanceof NoSuchMethodException)
        {
            msg = Utility.getFormattedString("%s is missing a method \"process\"", job.getClassName(),
                    e.getMessage());
            logger.error(msg, e);

        } else if (e instanceof IllegalArgumentException)
        {
            msg = Utility.getFormattedString("%s-process method has invalid argument", job.getClassName());
            logger.error(msg, e);

        } else if (e instanceof IllegalAccessException)
        {
            msg = Utility.getFormattedString("Illegal access %s-process method", job.getClassName());
            logger.error(msg, e);

        } else if (e instanceof InvocationTargetException)
        {
            msg = Utility.getFormattedString("Fail to run %s-process method", job.getClassName());
            logger.error(msg, e);
            
        } else if (e instanceof InterruptedException)
        {   
            // Clears the interrupted status so the worker's next wait or pop is not cut short by
            // it.
            Thread.interrupted();
            msg = Utility.getFormattedString("Run %s-process method is interrupted.", job.getClassName());
            logger.error(msg, e);

        } else {   
            logger.error("Processing job causes the exception", e);
        }
        
        //Fail the job
        try
        {
            // The failure group joins queue name and class with a dash, e.g. queue orders and
            // class a.B give orders-a.B; an exception from fail is only logged.
            job.fail(getQueueName() + "-" + job.getClassName(), msg);
            
        } catch (Exception ex)
        {
            logger.error("Failed to move the job to failure queue", ex);
        }
    }
    
    private void handleException(List<Job> jobs, Exception e)
    {
        if (e instanceof InterruptedException)
        {   
            // Clears the interrupted status once, before failing every job in the batch.
            Thread.interrupted();
        }
        
        for(Job job : jobs){
            logger.error("Processing job causes the exception", e);
            
            //Fail the job
            try
            {   
                // Falls back to the exception's class name when it has no message.
                job.fail(getQueueName() + "-" + job.getClassName(), e.getMessage() == null ? e.getClass().getName() : e.getMessage());
                
            } catch (Exception ex)
            {
                logger.error("Failed to move the job to failure queue", ex);
            }
        }
    }

    /**
     * Only logs and calls back, failing no jobs; an exception from the custom handler is logged,
     * so it cannot escape run's catch block.
     */
    private void processExceptionCallback(List<Job> jobs, Exception ex){
        logger.error("Worker throws exception: ", ex);
        if(getExceptionHandler() != null){
            try
            {
                getExceptionHandler().onException(this, jobs, ex, getQueueName());
               
            } catch (Exception e)
            {
               logger.error("Worker throws exception when call back custom exception handler: ", e);
            }
        }
    }
    
    private void deregisterWorker()
    {   
        try
        {   
            // Exceptions are logged, not thrown, because this runs in run's finally block.
            getContext().getLuaScript().call(LuaCommand.WORKER_DEREGISTER, this.getName());
            
        } catch (Exception ex)
        {
            logger.error("Failed to deregister the worker " + this.getName() + ".", ex);
        }
    }

    public Reader getReader()
    {
        return reader;
    }

    public String getQueueName()
    {
        return queueName;
    }

    public int getMaxJobs()
    {
        return maxJobs;
    }

    public void setMaxJobs(int maxJobs)
    {
        this.maxJobs = maxJobs;
    }

    private long getSleepInterval()
    {
        return this.sleepInterval;
    }

    protected Context getContext()
    {
        return context;
    }

    public String getWorkerName()
    {
        return this.getName();
    }

    private void startLostLockListener()
    {
        if (listener != null){
            listener.start();
        }
    }

    private void stopLostLockListener()
    {
        if (listener != null){
            listener.stop();
        }
    }

    private WorkerExceptionHandler getExceptionHandler()
    {
        return this.exceptionHandler;    
    }

    public void setReader(Reader reader)
    {
        // Replaces the reader made in the constructor; getReader returns it for each pop.
        this.reader = reader;
    }
    
    private synchronized List<Job> getCurrentJobs(){
        // Returns a copy, so callers can iterate without holding the worker's monitor.
        return new ArrayList<Job>(this.currentJobs);
    }
    
    private synchronized void addCurrentJob(Job job){
        this.currentJobs.add(job);
    }
    
    private synchronized void removeCurrentJob(Job job){
        this.currentJobs.remove(job);
    }
    
    
    private synchronized void addCurrentJobs(List<Job> job){
        this.currentJobs.addAll(job);
    }
    
    
    private synchronized void removeAllCurrentJob(){
        this.currentJobs.clear();
    }
}
