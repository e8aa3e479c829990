/*
 * Counts, per worker, the consecutive runs that ended with a Jedis connection error. Once a worker
 * reaches the limit, the workers with a recorded failure get inactive readers while a background
 * thread pings Redis with growing delays. start opens the shared Context with this watchdog's
 * settings, so setContext, setConfig and setPoolConfig must come first. endOfRun is the entry
 * point, and waitForConnection launches the recovery thread, which restores a ReaderImpl for each
 * still-running worker and then calls reset. While recovery runs, disconnected stops further
 * counting; stopped ends both counting and the ping loop.
 */
package com.quabelor.qless;

import com.quabelor.qless.queue.InactiveReader;
import com.quabelor.qless.queue.ReaderImpl;
import com.quabelor.qless.worker.Worker;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.exceptions.JedisConnectionException;

/**
 * Handles Redis connection problems
 * 
 */
public class ConnectionWatchDog {

	private static Logger logger = LoggerFactory.getLogger(ConnectionWatchDog.class);
	
	// Connection related
	private AtomicBoolean disconnected = new AtomicBoolean(false);
	private AtomicBoolean stopped = new AtomicBoolean(false);

	// Usually no more than the number of workers
	private Map<Worker, Integer> failureCount = new ConcurrentHashMap<Worker, Integer>();
	
	// Settings
	private Context context;
	private JedisPoolConfig poolConfig;
	private RedisConfig config;
	/**
	 * With the default 3, a worker's third consecutive failing run starts the connection test.
	 */
	private int maxNumFailureAllowed = 3;
	private long maxInterval = TimeUnit.SECONDS.toMillis(30);
	private long pollInterval = 500;

	public void start() {
		// If it was stopped we need to reset
		if (stopped.compareAndSet(true, false))
			reset();
		
		context.open(config, poolConfig, this);
	}

	public void stop() {
		// The flag is set before the pool is closed, so endOfRun and the next pass of the ping
		// loop see it and bail out.
		stopped.compareAndSet(false, true);
		context.close();
	}

	/**
	 * Resets the manager's settings. NOTE: A worker may not have ended the
	 * corresponding run yet.
	 */
	public void reset() {
		disconnected.set(false);
		failureCount.clear();
	}

	/**
	 * This is called when each run ends
	 */
	public void endOfRun(Worker worker, Exception ex) {
		if (stopped.get()) {
			logger.debug("Will not process the exception: the connection manager is already stopped.");
			
			return;
		}

		if (disconnected.get()) {
			logger.debug("Will not process the exception: reconnection is already in progress.");
			
			return;
		}

		// Check problem type
		if (!isRedisConnectionException(ex)) {
			// Reset the failure count when the run had no connection problem
			failureCount.remove(worker);
			
			return;
		}

		// A missing entry counts as zero, so a first failure stores 1 and the third stores 3,
		// which meets the default limit.
		Integer count = failureCount.get(worker);
		if (count == null)
			count = 0;

		failureCount.put(worker, ++count);
		
		logger.debug("Worker " + worker.getWorkerName() + " encountered this many Redis connection problems: " + count);
				
		if (count >= maxNumFailureAllowed)
			waitForConnection();
	}

	/**
	 * Walks the whole cause chain, so a wrapped JedisConnectionException still counts; a null
	 * exception returns false, which makes a clean run clear the worker's count.
	 */
	private boolean isRedisConnectionException(Throwable ex) {
		while (ex != null) {
			if (ex instanceof JedisConnectionException)
				return true;
			
			ex = ex.getCause();
		}
		
		return false;
	}

	void startConnectionTest() {
		logger.info("Start Redis connection test");
		
		int exceptionCount = 0;

		// The loop ends on a successful ping, on any non-connection error, or once stopped is set.
		while (!stopped.get()) {
			try {
				long waitTime = getPollInterval(exceptionCount);
				
				logger.warn("Wait for (ms): {}", waitTime);
				
				Thread.sleep(waitTime);
			} catch (InterruptedException e) {
				// Clears the interrupt status so the following ping is still attempted and the
				// next sleep is not cut short at once.
				Thread.interrupted();
			}

			Jedis jedis = null;
			boolean hasException = false;

			try {
				// Try connecting by testing a ping
				jedis = context.borrowJedis();
				jedis.ping();

				// Connected
				break;
			} catch (JedisConnectionException ex) {
				exceptionCount++;

				hasException = true;

				logger.warn("Failed to connect to redis (" + exceptionCount + "): {}", ex.getMessage());
			} catch (Throwable ex) {
				hasException = true;

				// Any other error ends the connection test
				break;
			} finally {
				// A connection that failed goes back as broken so the pool does not hand it out
				// again.
				if (jedis != null)
					if (hasException) {
						context.returnBrokenJedis(jedis);
					} else {
						context.returnJedis(jedis);
					}
			}
		}
	}

	protected void waitForConnection() {
		if (stopped.get()) {
			logger.debug("Abort Redis connection test attempt: the manager is already stopped.");
			
			return;
		}
		
		// Disable and wait until reconnected
		final Set<Worker> workers = new HashSet<Worker>(failureCount.keySet());

		if (!disconnected.compareAndSet(false, true))
			logger.debug("Redis disconnected: deactivating workers is already in progress");

		logger.info("Deactivating workers");

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Disable to give Redis some time to recover
					for (Worker worker : workers) {
						if (worker.isRunning()) {
							worker.setReader(new InactiveReader(context));
						}						
					}
					
					startConnectionTest();

				} finally {
					logger.info("Redis reconnected: starting all Redis connection pools");
					
					// Restart worker connection
					for (Worker worker : workers) {
						if (worker.isRunning()) {
							worker.setReader(new ReaderImpl(context, worker.getQueueName(), worker.getWorkerName()));
						}
					}					
									
					// Reset the failure count on successful reconnection
					reset();
				}
			}
		}).start();
	}

	long getPollInterval(int exceptionCount) {
		// Exponential backoff: with pollInterval 500, counts 0, 1 and 3 give 500, 1000 and 4000
		// ms, and count 6 gives 32000, capped to 30000.
		return (long) Math.min(Math.pow(2, exceptionCount) * pollInterval, maxInterval);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setMaxInterval(long maxInterval) {
		this.maxInterval = maxInterval;
	}

	public void setMaxNumFailureAllowed(int maxNumFailureAllowed) {
		this.maxNumFailureAllowed = maxNumFailureAllowed;
	}

	public void setPollInterval(long pollInterval) {
		this.pollInterval = pollInterval;
	}

	public void setPoolConfig(JedisPoolConfig poolConfig) {
		this.poolConfig = poolConfig;
	}
	
	public void setConfig(RedisConfig config) {
		this.config = config;
	}

}
