package com.quabelor.customerconfig.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelor.StandIn;
import com.quabelor.customerconfig.client.command.XmCustomerHostnameItem;
import com.quabelor.customerconfig.client.domain.customer.CustomerSummary;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomerConfigClientTest {

    /**
     * Started once for the whole class and closed in stopService, so data written in one test
     * stays visible to the others.
     */
    private static StandIn service;

    @BeforeAll
    static void startService() throws Exception {
        service = new StandIn("stubs/customer-config/CustomerConfigStandIn.java");
    }

    @AfterAll
    static void stopService() {
        service.close();
    }

    /**
     * Only the port and the fallback directory change between clients, so two clients that get the
     * same directory share the same disk copies.
     */
    private static CustomerConfigClientProperties properties(int port, Path cacheDir) {
        CustomerConfigClientProperties properties = new CustomerConfigClientProperties();
        properties.setServiceURL("http://127.0.0.1");
        properties.setServicePort(port);
        properties.setFallbackDir(cacheDir.toFile());
        return properties;
    }

    @Test
    void setsReadsAndDeletesTheConfigsOfCustomers(@TempDir Path cacheDir) {
        CustomerConfigClient client = new CustomerConfigClientImpl(properties(service.port, cacheDir));
        assertTrue(client.registerNewCustomer("acme", "us-east", "prd", "Acme", "Production"));
        // Registering an existing customer again still returns true, treating the 409 as success.
        assertTrue(client.registerNewCustomer("acme", "us-east", "prd", "Acme", "Production"), "409: already registered");
        assertTrue(client.registerNewCustomer("globex", "eu-west", "prd", "Globex", "Production"));

        assertTrue(client.setValuesForCustomer("acme", List.of(Map.entry("color", "blue"), Map.entry("size", "L"))));
        assertTrue(client.setValueForCustomer("globex", "color", "green \"bright\""));
        assertEquals(Map.of("color", "blue", "size", "L"), client.getAllValuesForCustomer("acme"));
        // The value with embedded quotes comes back unchanged, so quoting survives the round trip.
        assertEquals(Map.of("acme", "blue", "globex", "green \"bright\""), client.getValuesForAllCustomers("color"));

        assertTrue(client.deleteKeyForCustomer("acme", "color"));
        // Once the key is deleted the client returns an empty Optional rather than null, and the
        // other key of that customer stays.
        assertEquals(Optional.empty(), client.getValueForCustomer("acme", "color"));
        assertEquals(Optional.of("L"), client.getValueForCustomer("acme", "size"));

        // An unknown customer makes writes return false and reads return an empty map rather than
        // throwing.
        assertFalse(client.setValueForCustomer("nobody", "color", "red"), "404: unknown customer");
        assertEquals(Map.of(), client.getAllValuesForCustomer("nobody"));
    }

    @Test
    void keepsInventoryInstancesAndHostnames(@TempDir Path cacheDir) {
        CustomerConfigClient client = new CustomerConfigClientImpl(properties(service.port, cacheDir));
        assertTrue(client.registerNewCustomer("initech", "eu-west", "np", "Initech", "Test"));
        // updateInventory returns false for a customer that was never registered.
        assertTrue(client.updateInventory("initech", "eu-central", "np", "Initech Ltd", "Test"));
        assertFalse(client.updateInventory("unknown", "eu-central", "np", "Unknown", "Test"));
        assertTrue(client.mapCustomerToInstance("initech", "np", "inst-7"));
        assertTrue(client.createHostname("initech", "initech.example.com", "inst-7.example.net", "inst-7b.example.net"));
        // A hostname that is already taken gives false, unlike a repeated registration.
        assertFalse(client.createHostname("initech", "initech.example.com", "inst-8.example.net", null), "409: taken");

        // The instance can be looked up either by customer id with a null hostname or by hostname
        // with a null customer id.
        assertEquals("inst-7", client.getCustomerInstance(null, "initech").getInstance());
        assertEquals("initech", client.getCustomerInstance("initech.example.com", null).getCustomerId());
        assertNull(client.getCustomerInstance(null, "nobody"), "404");
        assertTrue(client.hostnamePrefixExists("initech"));
        assertFalse(client.hostnamePrefixExists("nobody"), "404");

        // The NoCache variant is read before and after the prefix change so a cached timestamp
        // cannot hide the increase.
        long before = client.getCustomerSummariesLastUpdatedNoCache();
        assertTrue(client.updateHostnamePrefix("initech", "initrode"));
        // Changing the prefix bumps the summaries timestamp, and the stored hostname is rewritten
        // from the old prefix to the new one.
        assertTrue(client.getCustomerSummariesLastUpdatedNoCache() > before);
        XmCustomerHostnameItem item = client.getHostnames().stream()
                .filter(hostname -> hostname.getCustomer().equals("initech")).findFirst().orElseThrow();
        assertEquals("initrode.example.com", item.getHostname());
        assertEquals("np", item.getCustomerInstance().getEnvType());
        CustomerSummary summary = client.getCustomerSummaries().stream()
                .filter(customer -> customer.getCustomerId().equals("initech")).findFirst().orElseThrow();
        assertEquals(List.of("initrode.example.com"), summary.getHostnames());
        assertEquals("inst-7", summary.getInstance().getInstanceId());

        assertTrue(client.deleteHostname("initrode.example.com"));
        assertTrue(client.deleteCustomerToInstanceMapping("initech"));
        // The NoCache read is needed here because the cached summaries could still show the
        // hostname and instance that were just deleted.
        summary = client.getCustomerSummariesNoCache().stream()
                .filter(customer -> customer.getCustomerId().equals("initech")).findFirst().orElseThrow();
        assertEquals(List.of(), summary.getHostnames());
        assertNull(summary.getInstance());
        assertTrue(client.deleteCustomer("initech"));
        // Deleting the same customer twice returns false the second time.
        assertFalse(client.deleteCustomer("initech"), "404");
    }

    @Test
    void readsFallBackToTheDiskCacheWhileTheServiceFailsAndTheBreakerOpensAndCloses(@TempDir Path cacheDir) throws Exception {
        // This client talks to the real service, so its successful reads store the disk copies
        // that the failing client reads later.
        CustomerConfigClient client = new CustomerConfigClientImpl(properties(service.port, cacheDir));
        client.registerNewCustomer("umbrella", "us-west", "prd", "Umbrella", "Production");
        client.setValueForCustomer("umbrella", "color", "blue");
        // customers whose ids differ only in punctuation have disk copies of their own
        client.registerNewCustomer("north-1", "us-west", "prd", "North", "Production");
        client.setValueForCustomer("north-1", "tone", "dark");
        client.registerNewCustomer("north_1", "us-west", "prd", "North", "Production");
        client.setValueForCustomer("north_1", "tone", "light");

        // A service on another port that fails with 503 until it is healthy again, then has "red".
        AtomicInteger calls = new AtomicInteger();
        AtomicBoolean healthy = new AtomicBoolean();
        // Port 0 lets the system choose a free port, which properties() then receives through
        // getAddress().
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            calls.incrementAndGet();
            byte[] body = "[{\"key\":\"color\",\"value\":\"red\"}]".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // A length of -1 tells HttpServer to send no body, so while unhealthy the server
            // answers only the 503 status.
            exchange.sendResponseHeaders(healthy.get() ? 200 : 503, healthy.get() ? body.length : -1);
            exchange.getResponseBody().write(healthy.get() ? body : new byte[0]);
            exchange.close();
        });
        failing.start();
        try {
            // Reusing cacheDir is what lets the failing client find the copies written by the
            // first client.
            CustomerConfigClientProperties properties = properties(failing.getAddress().getPort(), cacheDir);
            // A cache lifetime of 0 keeps the client from answering from memory, so each read
            // either reaches the server or falls back to disk.
            properties.setCacheLifeTime(0);
            // With a volume threshold of 1, and the failure percentage recomputed after the first
            // window, the breaker can open after these few calls.
            properties.setCircuitBreakerVolumeThreshold(1);
            // After opening, the breaker waits 1000 ms before it lets one test request through.
            properties.setCircuitBreakerSleepDuration(1000);
            CustomerConfigClient fallback = new CustomerConfigClientImpl(properties);

            assertEquals(Map.of("color", "blue"), fallback.getAllValuesForCustomer("umbrella"), "503: the disk copy");
            // The result is "dark" although north_1 was written later with "light", showing that
            // the two ids keep separate disk copies.
            assertEquals(Map.of("tone", "dark"), fallback.getAllValuesForCustomer("north-1"));
            assertFalse(fallback.setValueForCustomer("initrode", "color", "red"), "writes have no fallback");
            // The two reads and the write all reached the server, so the breaker had not yet
            // opened.
            assertEquals(3, calls.get());

            Thread.sleep(600); // the failure percentage is recomputed at most every 500 ms
            healthy.set(true);
            // The server is healthy now, but calls stays at 3, so the open breaker answered from
            // disk without any request.
            assertEquals(Map.of("color", "blue"), fallback.getAllValuesForCustomer("umbrella"), "open: the disk copy");
            assertEquals(3, calls.get());

            // 1100 ms exceeds the 1000 ms sleep, so the next read is sent as the test request.
            Thread.sleep(1100);
            assertEquals(Map.of("color", "red"), fallback.getAllValuesForCustomer("umbrella"), "the test request closes it");
            assertEquals(Map.of("color", "red"), fallback.getAllValuesForCustomer("umbrella"));
            // Both later reads reached the server, 3 + 2 = 5, so the successful test request
            // closed the breaker.
            assertEquals(5, calls.get());
        } finally {
            failing.stop(0);
        }
    }
}
