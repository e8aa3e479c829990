/*
 * Setup registers one customer in customer-config, stores the scheduling service's URL for it
 * under WEBSERVERURL_CONST and builds the SDK from that client. The single test walks one job
 * through submit, a duplicate submit, two deletes by name, a delete of all jobs and a resubmit,
 * checking the HTTP status codes carried in each SchedulerException message.
 */
package com.quabelor.scheduler.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelor.StandIn;
import com.quabelor.customerconfig.client.CustomerConfigClientImpl;
import com.quabelor.customerconfig.client.CustomerConfigClientProperties;
import com.quabelor.scheduler.shared.domain.common.VectorDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduleTriggerDO;
import com.quabelor.scheduler.shared.domain.scheduling.SimpleJobDO;
import com.quabelor.scheduler.shared.exception.SchedulerException;

import java.nio.file.Files;
import java.time.Instant;
import java.util.TimeZone;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Submits and deletes jobs through the REST SDK against the scheduling-service stand-in, which the SDK
 * finds through the customer's WEBSERVERURL in the customer-config service (also a stand-in).
 */
class SchedulingServiceRestSdkTest {
    private static StandIn schedulingService;
    private static StandIn customerConfig;
    private static SchedulingServiceRestSdk sdk;
    private static final UUID CUSTOMER = UUID.randomUUID();

    @BeforeAll
    static void startStandIns() throws Exception {
        schedulingService = new StandIn("stubs/scheduling-service/SchedulingServiceStandIn.java");
        customerConfig = new StandIn("stubs/customer-config/CustomerConfigStandIn.java");
        CustomerConfigClientProperties properties = new CustomerConfigClientProperties();
        properties.setServiceURL("http://127.0.0.1");
        properties.setServicePort(customerConfig.port);
        properties.setFallbackDir(Files.createTempDirectory("customer-config").toFile());
        CustomerConfigClientImpl config = new CustomerConfigClientImpl(properties);
        // Setup fails unless both customer-config calls report success.
        assertTrue(config.registerNewCustomer(CUSTOMER.toString(), "us-east", "prd", "Acme", "Production"));
        assertTrue(config.setValueForCustomer(CUSTOMER.toString(), SchedulingServiceRestSdk.WEBSERVERURL_CONST, schedulingService.url()));
        sdk = new SchedulingServiceRestSdk(config);
    }

    @AfterAll
    static void stopStandIns() {
        schedulingService.close();
        customerConfig.close();
    }

    @Test
    void submitsDeletesAndReportsServiceErrors() {
        // A repeating cron trigger in the Europe/Paris zone with a webhook vector, so the answer
        // is checked with a zone and a vector set.
        SimpleJobDO job = SimpleJobDO.newBuilder()
                .useRandomId()
                .jobName("nightly")
                .payloadType("com.example.Payload.v1")
                .payload(new byte[] {1, 2, 3})
                .trigger(ScheduleTriggerDO.newRepeatingTrigger(Instant.ofEpochMilli(1_700_000_000_123L),
                        Instant.ofEpochMilli(1_800_000_000_000L), "0 0 12 * * ?", TimeZone.getTimeZone("Europe/Paris")))
                .vector(VectorDO.webhookVector("http://localhost:8080/hook"))
                .build();

        SimpleJobDO answered = sdk.submit(job, CUSTOMER, "token", "trace-1");
        assertEquals(job, answered);
        // The vector is compared on its own as well.
        assertEquals(job.getVector(), answered.getVector());

        // The same job submitted again is answered with status 409.
        SchedulerException conflict = assertThrows(SchedulerException.class, () -> sdk.submit(job, CUSTOMER, "token", "trace-2"));
        assertTrue(conflict.getMessage().contains("code=409"), conflict.getMessage());

        sdk.deleteJob(CUSTOMER, "nightly", "token", "trace-3");
        // The first delete by name removed the job, so a second finds nothing and reports 404.
        SchedulerException missing = assertThrows(SchedulerException.class, () -> sdk.deleteJob(CUSTOMER, "nightly", "token", "trace-4"));
        assertTrue(missing.getMessage().contains("code= 404"), missing.getMessage());

        sdk.submit(job, CUSTOMER, "token", "trace-5");
        sdk.delete(CUSTOMER, "token", "trace-6");
        // Succeeds without 409, so delete removed the customer's nightly job.
        sdk.submit(job, CUSTOMER, "token", "trace-7");

        // A customer never registered in customer-config fails as well.
        assertThrows(SchedulerException.class, () -> sdk.delete(UUID.randomUUID(), "token", "trace-8"));
    }
}
