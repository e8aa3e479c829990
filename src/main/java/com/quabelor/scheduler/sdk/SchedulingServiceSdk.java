/*
 * Publishes scheduled jobs to the scheduling Kafka topic, keyed by customer id, and records each
 * outcome through an audit event writer. The public constructors build a KafkaTemplate from a
 * broker set through KafkaConfigFacade, while the package-private one takes a ready template and
 * writer. submit hands off to submitBody, which sends the job, registers the audit callbacks and
 * then waits up to 60 seconds. submit turns every failure into a SchedulerException.
 */
package com.quabelor.scheduler.sdk;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.quabelor.customerconfig.client.CustomerConfigClient;
import com.quabelor.scheduler.sdk.util.SchedulerSdkAuditEventLogWriter;
import com.quabelor.scheduler.shared.KafkaBroker;
import com.quabelor.scheduler.shared.Topic;
import com.quabelor.scheduler.shared.config.KafkaConfigFacade;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduledJob;
import com.quabelor.scheduler.shared.exception.SchedulerException;

import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.validation.constraints.NotNull;

import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.support.SendResult;
import org.springframework.util.concurrent.ListenableFuture;

public class SchedulingServiceSdk {
    private final KafkaTemplate<UUID, ScheduledJob> kafkaTemplate;
    private final SchedulerSdkAuditEventLogWriter eventWriter;

    /**
     * @deprecated use the other constructor
     */
    @Deprecated
    public SchedulingServiceSdk(@NotNull ImmutableSet<KafkaBroker> kafkaBrokerSet,
                                @NotNull CustomerConfigClient customerConfigClient) {
        kafkaTemplate = KafkaConfigFacade
                .newProducerConfig(kafkaBrokerSet)
                .forScheduledJob()
                .asKafkaTemplate();
        eventWriter = new SchedulerSdkAuditEventLogWriter();
    }

    /**
     * Same as passing addAudit = true.
     */
    public SchedulingServiceSdk(@NotNull ImmutableSet<KafkaBroker> kafkaBrokerSet) {
        this(kafkaBrokerSet, true);
    }

    /**
     * addAudit is only handed to the producer configuration; the audit event writer below is
     * created either way.
     */
    public SchedulingServiceSdk(@NotNull ImmutableSet<KafkaBroker> kafkaBrokerSet, boolean addAudit) {
        kafkaTemplate = KafkaConfigFacade
                .newProducerConfig(kafkaBrokerSet, addAudit)
                .forScheduledJob()
                .asKafkaTemplate();
        eventWriter = new SchedulerSdkAuditEventLogWriter();
    }

    @VisibleForTesting
    SchedulingServiceSdk(@NotNull KafkaTemplate<UUID, ScheduledJob> kafkaTemplate, SchedulerSdkAuditEventLogWriter logWriter) {
        this.kafkaTemplate = kafkaTemplate;
        this.eventWriter = logWriter;
    }

    /**
     * Always throws, so control never continues past a call to it.
     */
    private static void handleClientException(ScheduledJob scheduledJob, Exception ex)
            throws SchedulerException {
        throw new SchedulerException("There was a problem in submitting the job to kafka for job: "
                + scheduledJob, ex);

    }

    @Deprecated
    public void submit(@NotNull ScheduledJob scheduledJob, @NotNull UUID partitionByCustomerId)
            throws SchedulerException {
        try {
            submitBody(scheduledJob, partitionByCustomerId);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that was cleared when InterruptedException was thrown,
            // so code further up still sees the interruption after the exception is wrapped.
            Thread.currentThread().interrupt();
            handleClientException(scheduledJob, e);

        } catch (RuntimeException | ExecutionException | TimeoutException e) {
            // RuntimeException is included so that errors thrown synchronously by send also come
            // back as SchedulerException.
            handleClientException(scheduledJob, e);
        }
    }

    private void submitBody(@NotNull ScheduledJob scheduledJob, @NotNull UUID partitionByCustomerId)
            throws InterruptedException, ExecutionException, TimeoutException {
        ListenableFuture<SendResult<UUID, ScheduledJob>> sendResult =
                kafkaTemplate.send(Topic.SCHEDULING.topicName(), partitionByCustomerId, scheduledJob);

        // The callbacks run when the send completes, independently of the wait below. If the wait
        // times out, submit fails, yet a later success or failure of the send is still audited.
        sendResult.addCallback(
                result -> eventWriter.schedulingSent(scheduledJob, partitionByCustomerId),
                error
                        -> eventWriter.schedulingError(scheduledJob, partitionByCustomerId,
                                                       "There was a problem in submitting scheduled job to kafka", (Exception) error)
        );

        // Block until the send completes or the timeout expires.
        sendResult.get(60L, TimeUnit.SECONDS);
    }
}
