package com.quabelor.qless.worker;

import com.quabelor.qless.Context;
import com.quabelor.qless.exception.InvalidParameterException;
import com.quabelor.qless.util.Utility;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WorkerPool creates and maintains a set of worker threads to process jobs from pre-defined queue.
 * A Worker pool is configured with two important properties: coreSize and maxSize and will create worker 
 * threads based on these two properties. The workers that are created to handle the initial job processing 
 * are called core workers, and are perpetual. When all core workers are busy processing jobs, worker 
 * pool will create extra workers up to maxSize. These extra workers will exit automatically after fixed 
 * interval and reduce the pool size back to the coreSize.
 * 
      int coreSize = 2; // number of worker threads which are perpetual 
      int maxSize = 8;  // the maximum number of workers the worker pool will create
      long keepAliveTimeout = 60000;  // 60 seconds timeout
      
      WorkerPool pool = new WorkerPool(context, queueName, coreSize, maxSize, keepAliveTimeout);
      pool.start();

      Thread.sleep(60*60*15*1000);

      pool.stopAndJoin(600000);
     * <p/>
     * It will manage workers for it as best and provide agile.
     */
public class WorkerPool
{
    /**
     * The monitor checks the pool every 5000 ms, unless stop() wakes it earlier.
     */
    private static final long MONITORING_INTERVAL = TimeUnit.SECONDS.toMillis(5);
    private static final String MONITORING_POSTFIX = "-monitor";
    
    private static Logger logger = LoggerFactory.getLogger(WorkerPool.class);
    /**
     * Captured when the class loads, so monitors join the thread group of whichever thread first
     * loaded WorkerPool.
     */
    private static ThreadGroup DEFAULT_THREAD_GROUP = Thread.currentThread().getThreadGroup();
    
    private final Context context;
    private final String queueName;
    private final WorkerImpl[] coreWorkers;
    private final WorkerImpl[] extraWorkers;
    private final WorkerExceptionHandler exceptionHandler;
    private final boolean allowTimeout;
    private final long keepAliveTimeout;
    
    private Monitor monitor;
    /**
     * Starts true so that start() runs only once for each stopped state; start() and stop() both
     * check it.
     */
    private volatile boolean stop = true;
    //This obj is used for signaling monitor to stop worker pool
    private Object waitObject = new Object();
    private long workerSleepInterval = 500;
    //This is the initial job number that one worker will take when it is 
    //initialized.
    private int workerBatchSize = 10;
    //This is the initial parameter used for worker pool to indicate how many
    //workers will be created at a time when worker pool needs to increase its
    //size for a batch.
    private int threadAddBatch = 4;

    /**
     * A single thread that keeps the core workers alive and adds extra workers only when every
     * core worker is busy.
     */
    private class Monitor extends Thread
    {
        public Monitor(ThreadGroup group, String name){
            super(group, name);
        }
        
        @Override
        public void run()
        {
            try
            { 
              // The stop flag is volatile, so a stop() from another thread is seen without
              // locking.
              while (!stop)
              {
                  synchronized (waitObject)
                  {
                      try
                      {
                          waitObject.wait(MONITORING_INTERVAL);
                          
                      }catch (InterruptedException e)
                      {
                          Thread.interrupted();
                      }
                  }
                  
                  //If worker pool is set to stop, exit immediately.
                  if (stop)
                  {
                      return;
                  }
                  
                  //Check if core workers are still alive and processing jobs
                  boolean allBusy = checkAndRecreateCoreWorker();
                  
                  if(allBusy){
                      checkAndRecreateExtraWorker(); 
                  }
              }
            } catch(Exception ex){
                logger.error("Worker Pool Monitor throws exception: ", ex);
            }
        }  
    }
    
    /**
     * Constructor for WorkerPool. All workers sharing this pool consume from the same queue.
     *
     * @param context The global context.
     * @param queueName The queue name that the workers created from this pool would poll jobs from.
     * @param coreSize The number of workers that the pool would constantly maintain
     * @param maxSize The maximum number of workers that pool would grow to when all core workers are busy 
     *                processing jobs and no new workers are created before keepAliveTimeout(milliseconds) is reached. 
     * @param keepAliveTimeout The period of time (in milliseconds) that an extra worker is maintained 
     */
    public WorkerPool(Context context, String queueName, int coreSize, int maxSize, long keepAliveTimeout)
    {   
        // Rejects a null context, an empty queue name, and maxSize below coreSize, so the
        // extra-worker array length below is never negative.
        sanityCheck(context, queueName, coreSize, maxSize, keepAliveTimeout);
        
        this.context = context;
        this.queueName = queueName;
        this.coreWorkers = new WorkerImpl[coreSize];
        // Extra worker slots equal maxSize minus coreSize, e.g. 2 and 8 give 6 slots, all null
        // until the monitor fills them.
        this.extraWorkers = new WorkerImpl[maxSize -  coreSize];    
        this.exceptionHandler = null;
        this.allowTimeout = false;
        this.keepAliveTimeout = keepAliveTimeout;
    }

    /**
     * Constructor for WorkerPool. All workers sharing this pool consume from the same queue.
     *
     * @param context The global context.
     * @param queueName The queue name that the workers created from this pool would poll jobs from.
     * @param coreSize The number of workers that the pool would constantly maintain
     * @param maxSize The maximum number of workers that pool would grow to when all core workers are busy 
     *                processing jobs and no new workers are created before keepAliveTimeout(milliseconds) is reached. 
     * @param keepAliveTimeout The period of time (in milliseconds) that an extra worker is maintained 
     * @param exceptionHandler The worker exception handler which will be called when any exception is encountered.
     */
    public WorkerPool(Context context, String queueName, int coreSize, int maxSize, int keepAliveTimeout,
            WorkerExceptionHandler exceptionHandler)
    {
        sanityCheck(context, queueName, coreSize, maxSize, keepAliveTimeout);
        
        this.context = context;
        this.queueName = queueName;
        this.coreWorkers = new WorkerImpl[coreSize];
        this.extraWorkers = new WorkerImpl[maxSize -  coreSize];
        this.exceptionHandler = exceptionHandler;
        this.allowTimeout = false;
        this.keepAliveTimeout = keepAliveTimeout;
    }
    
    /**
     * Constructor for WorkerPool. All workers sharing this pool consume from the same queue.
     *
     * @param context The global context.
     * @param queueName The queue name that the workers created from this pool would poll jobs from.
     * @param coreSize The number of workers that the pool would constantly maintain
     * @param maxSize The maximum number of workers that pool would grow to when all core workers are busy 
     *                processing jobs and no new workers are created before keepAliveTimeout(milliseconds) is reached.
     * @param keepAliveTimeout The period of time (in milliseconds) that an extra worker is maintained
     *                         
     * @param exceptionHandler The worker exception handler which will be called when any exception is encountered.
     * @param allowTimeout
     */
    public WorkerPool(Context context, String queueName, int coreSize, int maxSize, int keepAliveTimeout,
            WorkerExceptionHandler exceptionHandler, boolean allowTimeout)
    {   
        sanityCheck(context, queueName, coreSize, maxSize, keepAliveTimeout);
        
        this.context = context;
        this.queueName = queueName;
        this.coreWorkers = new WorkerImpl[coreSize];
        this.extraWorkers = new WorkerImpl[maxSize -  coreSize];
        this.exceptionHandler = exceptionHandler;
        this.allowTimeout = allowTimeout;
        this.keepAliveTimeout = keepAliveTimeout;
    }
    
    /**
     * Stop the worker pool.
     * @throws InterruptedException The interrupted exception.
     */
    public void stopAndJoin(long millis) throws InterruptedException
    {
        stop();
        join(millis);
    }
    
    /**
     * Wait for the worker pool to terminate for a given period of time(milliseconds).
     * 
     * @param millis max time in mill second to wait before check the thread status.
     * @throws InterruptedException If the worker pool is interrupted by other thread.
     */
    public void join(long millis) throws InterruptedException
    {
        for (WorkerImpl worker : this.coreWorkers)
        {
            if (worker != null)
            {
                worker.join(millis);
            }
        }
        
        for (WorkerImpl worker : this.extraWorkers)
        {
            if (worker != null)
            {
                worker.join(millis);
            }
        }
    }
    
    /**
     * Start the core worker threads and a monitor thread which will maintain the number of workers 
     * either as the coreSize or maxSize.
     */
    public void start()
    {
        if (this.stop)
        {
            for (int i=0; i<this.coreWorkers.length; i++)
            {   
                // Core workers get slots 0 to coreSize-1, which also become the "[id]" suffix of
                // their names.
                this.coreWorkers[i] = createWorker(i, true);
            }
            
            //give up the time if other worker thread may want to run
            Thread.yield(); 
            
            // The flag is cleared before the monitor starts, and the monitor's loop reads
            // it.
            this.stop = false;

            //Start monitoring
            this.monitor = new Monitor(DEFAULT_THREAD_GROUP, queueName + MONITORING_POSTFIX);
            //The monitor is not a daemon thread
            this.monitor.setDaemon(false);
            this.monitor.start();
        }
    }

    /**
     * Stop the Worker Pool.
     */
    public void stop()
    {
        //If the worker pool is running
        if (!this.stop)
        {
            // Set before notifying, so the monitor, once woken, sees stop and returns without
            // recreating workers.
            this.stop = true;
            //Signal worker pool monitor to stop
            synchronized (this.waitObject)
            { 
                this.waitObject.notifyAll();   
            }
            
            if (monitor != null){
                try
                {  
                    //Wait for monitor to stop and trigger the signal
                    this.monitor.join(TimeUnit.SECONDS.toMillis(2));
                    
                } catch (InterruptedException e)
                {
                    Thread.interrupted();
                }
                
                //Free the monitor listener
                monitor = null;
            }
            
            //Signal core workers to stop and wait for one second to check if 
            //they are still alive.  
            for (WorkerImpl worker : this.coreWorkers)
            {
                //If worker is alive, then stop it
                if (worker != null && worker.isAlive())
                { 
                    // Each worker gets up to 1000 ms, so stopping takes about one second per live
                    // worker at most.
                    worker.stopAndWait(TimeUnit.SECONDS.toMillis(1));
                }
            }
            
            //Signal other workers to stop and wait for one second to check if 
            //they are still alive.
            for (WorkerImpl worker : this.extraWorkers)
            {
                //If worker is alive, then stop it
                if (worker != null && worker.isAlive())
                { 
                    worker.stopAndWait(TimeUnit.SECONDS.toMillis(1));
                }
            }
        }
    }

    /**
     * Destroy the worker pool and qless global context. 
     */
    public void destroy(long millis)
    {
        try
        {
            stopAndJoin(millis);
            
        } catch (InterruptedException e)
        {
            Thread.interrupted();
        }
        
        // Closes the shared context even if the join was interrupted.
        this.context.close();
    }

    /**
     * Set the worker sleep interval. All future worker will use this interval to pause before poll. 
     * Worker poll the queue when current job list is empty. 
     * 
     * @param workerSleepInterval The sleep time unit is mill seconds.
     */
    public void setWorkerSleepInterval(long workerSleepInterval)
    {
        // A zero or negative interval would make lock.wait() never time out or throw, so only
        // positive values are accepted.
        if(workerSleepInterval <= 0){
            throw new InvalidParameterException("Worker sleep interval must > 0");
        }
        
        this.workerSleepInterval = workerSleepInterval;
    }

    private WorkerImpl createWorker(int workerId, boolean asCore){
        try
        {   
           String workerName = getWorkerName(workerId);
           WorkerImpl worker = new WorkerImpl(this.context, queueName, workerName, 
                   asCore ? 0 : this.keepAliveTimeout, this.exceptionHandler, allowTimeout, workerSleepInterval);
           // Batch size and sleep interval are read at creation time, so setters only affect
           // workers created afterwards.
           worker.setMaxJobs(this.getWorkerBatchSize());
           worker.setDaemon(false);
           worker.start();
           
           return worker;
           
        }catch (RuntimeException  re){
            // Runtime exceptions are rethrown as they are, while checked ones such as a failed
            // local host lookup are wrapped.
            throw re;
        }catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    private boolean checkAndRecreateCoreWorker(){
        boolean allBusy = true;
        for(int i=0; i<this.coreWorkers.length; i++)
        {
            //When a core workers is dead, recreated it.
            if(!this.coreWorkers[i].isAlive())
            {
                this.coreWorkers[i] = this.createWorker(i, true);
            }
            
            //Check all core workers are busy. If not all of them are busy we
            //don't even have to check the extra workers.
            if(!this.coreWorkers[i].isProcessing())
            {
                allBusy = false;
            }
        }
        
        return allBusy;
    }
    
    /**
     * This method is only called when all core workers are processing.
     */
    private void checkAndRecreateExtraWorker()
    {   
        boolean allBusy = true;
        
        // Null or dead slots do not count as idle; only a live worker with no jobs stops growth.
        for (WorkerImpl worker : extraWorkers)
        {
            //An alive worker that is not processing means not all are busy
            if (worker != null && worker.isAlive() && !worker.isProcessing())
            { 
                allBusy = false;
            }
        }
        
        //If all extra workers are busy processing, then we recreate dead or
        //missing ones, at most threadAddBatch at a time.
        if (allBusy){
            
            int j = 0;
            for (int i=0; i<this.extraWorkers.length; i++){
                WorkerImpl worker = extraWorkers[i];
                if (worker == null || !worker.isAlive())
                { 
                    // Extra worker ids follow the core ids, e.g. coreSize 2 puts extra slot 0 at
                    // id 2, so names stay unique within the pool.
                    extraWorkers[i] = this.createWorker(this.coreWorkers.length + i, false);
                    j++;
                    
                    // Growth is capped at threadAddBatch new workers per monitor pass, e.g. 4
                    // every 5000 ms.
                    if(j >= this.threadAddBatch){
                        break;
                    }
                }
                
                
            }
        }
    }

    private String getWorkerName(int workerId) throws Exception
    {
        // Names join the JVM runtime name (often pid@host), the local IP, the queue and the slot
        // id, so workers differ across processes and machines.
        InetAddress address = InetAddress.getLocalHost();

        StringBuilder buffer = new StringBuilder();
        buffer.append(ManagementFactory.getRuntimeMXBean().getName());
        buffer.append("-");
        buffer.append(address.getHostAddress());
        buffer.append("-");
        buffer.append(queueName);
        buffer.append("[");
        buffer.append(workerId);
        buffer.append("]");

        return buffer.toString();
    }
    
    private void sanityCheck(Context context, String queueName, int coreSize
            , int maxSize, long keepAliveTimeout){
        
        if(context == null){
            throw new InvalidParameterException("Context must not null");
        }
        
        if(Utility.isEmptyString(queueName)){
            throw new InvalidParameterException("Queue name must not empty");
        }
        
        
        if(maxSize < coreSize){
            throw new InvalidParameterException("max size should not smaller than core size");
        }
        
        if(maxSize < coreSize && keepAliveTimeout <= 0){
            throw new InvalidParameterException("Max size excesses the core size. Keep alive time out must be positive number");
        }  
    }

    public int getWorkerBatchSize()
    {
        return workerBatchSize;
    }

    public void setWorkerBatchSize(int workerBatchSize)
    {
        // Values below 1 are raised to 1 so each worker pops at least one job per pass.
        if(workerBatchSize < 1){
            workerBatchSize = 1;
        }
        
        this.workerBatchSize = workerBatchSize;
    }

    public void setThreadAddBatch(int threadAddBatch)
    {
        // Values below 1 are raised to 1 so a busy pool can always grow.
        if(threadAddBatch < 1){
            threadAddBatch = 1;
        }
        this.threadAddBatch = threadAddBatch;
    }
    
}
