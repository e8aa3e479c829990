/*
 * Runs the qless job queue against Redis through a shared Context, whose connections
 * ConnectionWatchDog provides once it is started in open(). Writers enqueue jobs, and ReaderImpl
 * pops them, or WorkerPool and WorkerImpl hand them to the job handlers added to the context;
 * Client reads the stored state back. Each test starts the watch dog before any queue call and,
 * after it, deletes every "ql:" key and stops the watch dog, so tests see no jobs left by others.
 * The worker tests wait by polling the Client or a latch, because jobs are handled on other
 * threads.
 */
package com.quabelor.qless;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelor.qless.job.Job;
import com.quabelor.qless.job.Priority;
import com.quabelor.qless.job.RecurJob;
import com.quabelor.qless.queue.ReaderImpl;
import com.quabelor.qless.queue.Writer;
import com.quabelor.qless.system.Client;
import com.quabelor.qless.worker.WorkerImpl;
import com.quabelor.qless.worker.WorkerPool;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPoolConfig;

/** The queue on the local Redis, in database 9; the test deletes its "ql:" keys afterwards. */
class QlessTest {

    /**
     * Passed as job user data and read back as the same type, so the text field shows that the
     * object came through the queue.
     */
    public static class Payload {
        final String text;

        Payload(String text) {
            this.text = text;
        }
    }

    /**
     * One context is shared by the writers, readers, workers and the client of each test, and the
     * watch dog is bound to it in open().
     */
    private final Context context = new Context();
    private final ConnectionWatchDog watchDog = new ConnectionWatchDog();
    private final Client client = new Client(context);

    @BeforeEach
    void open() {
        watchDog.setContext(context);
        // Database 9 keeps these keys apart from other data on the local Redis.
        watchDog.setConfig(new RedisConfig("127.0.0.1", 6379, 2000, null, 9));
        watchDog.setPoolConfig(new JedisPoolConfig());
        watchDog.start();
    }

    /**
     * The keys are deleted before watchDog.stop, while the context can still lend a connection,
     * and the connection is returned before stopping.
     */
    @AfterEach
    void close() {
        Jedis jedis = context.borrowJedis();
        Set<String> keys = jedis.keys("ql:*");
        if (!keys.isEmpty()) {
            jedis.del(keys.toArray(new String[0]));
        }
        context.returnJedis(jedis);
        watchDog.stop();
    }

    /**
     * Polls up to 100 times at 100 ms, about 10 seconds, then asserts once more, so a condition
     * that never holds fails the test instead of passing silently.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static List<String> jids(List<Job> jobs) {
        return jobs.stream().map(Job::getJid).collect(Collectors.toList());
    }

    @Test
    void aWorkerPoolHandsTheJobToTheHandlerWhichCompletesIt() throws Exception {
        Job job = new Writer(context, "mail").enqueue("SendMail", new Payload("hello"));
        List<Object> payloads = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The handler receives a batch of jobs and must complete each one itself, otherwise the
        // job never shows up among the completed ids.
        context.addJobHandler(jobs -> jobs.forEach(j -> {
            payloads.add(j.getUserData()[0]);
            j.complete();
        }));
        WorkerPool pool = new WorkerPool(context, "mail", 1, 1, 0);
        pool.start();
        try {
            // Completion happens on the pool's thread, so the test polls the client instead of
            // asserting at once; the finally block stops the pool even when the wait fails.
            await(() -> client.getCompletedJobIds(0, 10).contains(job.getJid()));
        } finally {
            pool.stopAndJoin(2000);
        }
        assertEquals("hello", ((Payload) payloads.get(0)).text);
        assertEquals("complete", ((Job) client.getJob(job.getJid())).getState());
        // a worker that holds no job has empty lists
        Client.WorkerJobIds idle = client.getJobIdsForWorker("idle");
        assertEquals(List.of(), idle.getJobs());
        assertEquals(List.of(), idle.getStalled());
    }

    @Test
    void aRetriedJobComesBackAndFailsIntoItsGroupWhenTheHandlerThrows() throws Exception {
        Writer writer = new Writer(context, "billing");
        Job job = writer.enqueue("Invoice");
        AtomicInteger attempts = new AtomicInteger();
        // The first call puts the job back with retry(0), and the second throws, which the worker
        // records as a failure.
        context.addJobHandler(jobs -> jobs.forEach(j -> {
            if (attempts.incrementAndGet() == 1) {
                j.retry(0);
            } else {
                throw new IllegalStateException("printer on fire");
            }
        }));
        WorkerPool pool = new WorkerPool(context, "billing", 1, 1, 0);
        pool.start();
        try {
            // The failure group name is the queue name joined to the job class by a hyphen.
            await(() -> client.getFailedJobGroups().containsKey("billing-Invoice"));
        } finally {
            pool.stopAndJoin(2000);
        }
        assertEquals(List.of(job.getJid()), client.getFailedJobIds("billing-Invoice", 0, 10).getJobIds());
        Job failed = (Job) client.getJob(job.getJid());
        assertEquals("failed", failed.getState());
        assertEquals("printer on fire", failed.getFailure().get("message"));
        // One retry was used, so 4 are left.
        assertEquals(4, failed.getRetriesLeft());
        // The queue statistics count the retry and the failure once each.
        assertEquals(1, writer.getStatistics().getRetries());
        assertEquals(1, writer.getStatistics().getFailed());
    }

    @Test
    void aRecurringJobSpawnsOneJobPerIntervalUntilCanceled() {
        Writer writer = new Writer(context, "nightly");
        ReaderImpl reader = new ReaderImpl(context, "nightly", "w1");
        // Given an interval of 3600 seconds, one job is due at once and the next only an hour
        // later.
        RecurJob recur = writer.enqueueRecurJob(3600, 0, "Cleanup", "all");

        List<Job> popped = reader.pop(5);
        // Spawned jobs get the recurring job's jid with a "-1" suffix for the first run, and they
        // carry its user data.
        assertEquals(List.of(recur.getJid() + "-1"), jids(popped));
        assertEquals("all", popped.get(0).getUserData()[0]);
        assertTrue(reader.pop(5).isEmpty(), "the next one is due in an hour");
        // Setting user data on the recurring job is written to the store, as the fresh read
        // through the client shows.
        recur.setUserData(new Object[] { "recent" });
        assertEquals("recent", ((RecurJob) client.getJob(recur.getJid())).getUserData()[0]);

        recur.cancel();
        assertTrue(writer.getRecurringJobs(0, 10).isEmpty());
    }

    @Test
    void tagsAndTrackingAreSeenThroughTheClient() {
        // The job starts with one tag; tag() adds another after it, keeping the order.
        Job job = new Writer(context, "reports").enqueue(Priority.HIGH.getPriority(), List.of("urgent"), 0, 5, null,
            null, "Report");
        job.tag("finance");
        assertEquals(List.of("urgent", "finance"), job.getTags());
        client.track(job.getJid());

        assertEquals(List.of(job.getJid()), client.getTaggedJobIds("finance", 0, 10).getJobIds());
        // Without a tag argument the call lists tag names, not job ids.
        assertEquals(Set.of("urgent", "finance"), Set.copyOf(client.getTaggedJobIds(0, 10)));
        assertEquals(List.of(job.getJid()), client.getTrackedJobIds(0, 10).getJobIds());
        Job stored = (Job) client.getJob(job.getJid());
        assertTrue(stored.isTracked());
        assertEquals(List.of("urgent", "finance"), stored.getTags());

        // Cancelling a tracked job moves its jid to the expired part of the tracked list and
        // removes it from the tag index.
        client.cancel(job.getJid());
        assertEquals(List.of(job.getJid()), client.getTrackedJobIds(0, 10).getExpriedJobIds());
        assertTrue(client.getTaggedJobIds("finance", 0, 10).getJobIds().isEmpty());
    }

    @Test
    void pauseTimesOutRunningJobsAndHoldsTheQueueUntilUnpaused() {
        Writer writer = new Writer(context, "exports");
        ReaderImpl reader = new ReaderImpl(context, "exports", "w1");
        Job running = writer.enqueue("Export");
        // This pop leaves the first job running under w1.
        assertEquals(1, reader.pop(1).size());

        // Pausing also times out the running job, so the running list is empty and nothing can be
        // popped while paused.
        writer.pause();
        Job waiting = writer.enqueue("Export");
        assertTrue(writer.paused());
        assertTrue(client.getQueueCounter("exports").isPaused());
        assertTrue(writer.getRunningJobs(0, -1).isEmpty());
        assertTrue(reader.pop(5).isEmpty());

        writer.unpause();
        assertFalse(writer.paused());
        // After unpausing, the timed-out job comes back ahead of the job enqueued during the
        // pause.
        assertEquals(List.of(running.getJid(), waiting.getJid()), jids(reader.pop(5)));
    }

    @Test
    void aLostLockReachesTheWorkersEventListenerAndStopsIt() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        AtomicBoolean interrupted = new AtomicBoolean();
        // The handler blocks for 30 seconds unless interrupted, which lets the test see whether
        // the lost lock stopped it.
        context.addJobHandler(jobs -> {
            started.countDown();
            try {
                Thread.sleep(30_000);
            } catch (InterruptedException e) {
                interrupted.set(true);
            }
        });
        Job job = new Writer(context, "slow").enqueue("Crawl");
        WorkerImpl worker = new WorkerImpl(context, "slow", "w1", 0, null, true, 100);
        worker.start();
        assertTrue(started.await(10, TimeUnit.SECONDS));

        // the worker subscribes on its own thread; repeat until the event has reached it
        for (int i = 0; i < 300 && worker.isAlive(); i++) {
            job.timeout();
            worker.join(100);
        }
        // The worker thread ended, and the interrupt reached the handler's sleep.
        assertFalse(worker.isAlive());
        assertTrue(interrupted.get());
    }
}
