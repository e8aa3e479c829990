/*
 * Runs XAgentEventNotificationJob once through a real in-memory Quartz scheduler and checks that
 * the job calls its agent notification service. The job factory hands Quartz the prepared
 * instance, so the latch-counting service set on it is the one used. The test waits up to ten
 * seconds for the count to reach zero.
 */
package com.mitebex.apex.component.scheduling;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.quartz.JobBuilder;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

class XAgentEventNotificationJobTest {
    @Test
    void aQuartzRunNotifiesTheDisconnectedAgents() throws Exception {
        Properties quartz = new Properties();
        quartz.setProperty("org.quartz.scheduler.instanceName", "XAgentEventNotificationJobTest");
        // One worker thread and the RAM job store keep the scheduler in-process, with no database.
        quartz.setProperty("org.quartz.threadPool.threadCount", "1");
        quartz.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
        Scheduler scheduler = new StdSchedulerFactory(quartz).getScheduler();
        CountDownLatch notified = new CountDownLatch(1);
        XAgentEventNotificationJob job = new XAgentEventNotificationJob();
        job.setxAgentNotificationService(notified::countDown);
        // Without this, Quartz would build a fresh job from the class, lacking the injected
        // service.
        scheduler.setJobFactory((bundle, s) -> job);
        try {
            scheduler.start();
            scheduler.scheduleJob(JobBuilder.newJob(XAgentEventNotificationJob.class)
                    .withIdentity("Notify xMatter Agents events Job", "XAgentNotifier").build(),
                    TriggerBuilder.newTrigger().startNow().build());
            assertTrue(notified.await(10, TimeUnit.SECONDS));
        } finally {
            // Shuts down while waiting for running jobs, so the worker thread ends before the test
            // returns.
            scheduler.shutdown(true);
        }
    }
}
