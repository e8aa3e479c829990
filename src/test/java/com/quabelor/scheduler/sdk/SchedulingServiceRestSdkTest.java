package com.quabelor.scheduler.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelor.customerconfig.client.CustomerConfigClient;
import com.quabelor.scheduler.shared.domain.common.VectorDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduleTriggerDO;
import com.quabelor.scheduler.shared.domain.scheduling.SimpleJobDO;
import com.quabelor.scheduler.shared.exception.SchedulerException;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Instant;
import java.util.Optional;
import java.util.TimeZone;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Submits and deletes jobs through the REST SDK against the scheduling-service stand-in under stubs/.
 */
class SchedulingServiceRestSdkTest {
    private static Process standIn;
    private static SchedulingServiceRestSdk sdk;
    private static final UUID CUSTOMER = UUID.randomUUID();

    @BeforeAll
    static void startStandIn() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        standIn = new ProcessBuilder("java", "stubs/scheduling-service/SchedulingServiceStandIn.java", String.valueOf(port))
                .inheritIO().start();
        awaitPort(port);
        String baseUrl = "http://127.0.0.1:" + port;
        // The SDK reads only the customer's WEBSERVERURL from the customer config.
        CustomerConfigClient config = (CustomerConfigClient) Proxy.newProxyInstance(
                CustomerConfigClient.class.getClassLoader(), new Class<?>[] {CustomerConfigClient.class},
                (proxy, method, args) -> CUSTOMER.toString().equals(args[0]) && SchedulingServiceRestSdk.WEBSERVERURL_CONST.equals(args[1])
                        ? Optional.of(baseUrl) : Optional.empty());
        sdk = new SchedulingServiceRestSdk(config);
    }

    static void awaitPort(int port) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("stand-in did not start on port " + port);
    }

    @AfterAll
    static void stopStandIn() {
        standIn.destroy();
    }

    @Test
    void submitsDeletesAndReportsServiceErrors() {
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
        assertEquals(job.getVector(), answered.getVector());

        SchedulerException conflict = assertThrows(SchedulerException.class, () -> sdk.submit(job, CUSTOMER, "token", "trace-2"));
        assertTrue(conflict.getMessage().contains("code=409"), conflict.getMessage());

        sdk.deleteJob(CUSTOMER, "nightly", "token", "trace-3");
        SchedulerException missing = assertThrows(SchedulerException.class, () -> sdk.deleteJob(CUSTOMER, "nightly", "token", "trace-4"));
        assertTrue(missing.getMessage().contains("code= 404"), missing.getMessage());

        sdk.submit(job, CUSTOMER, "token", "trace-5");
        sdk.delete(CUSTOMER, "token", "trace-6");
        sdk.submit(job, CUSTOMER, "token", "trace-7");

        assertThrows(SchedulerException.class, () -> sdk.delete(UUID.randomUUID(), "token", "trace-8"));
    }
}
