/*
 * Test helper that gives each test its own RabbitMQ vhost and the means to reach it. The
 * constructor creates the vhost with a PUT to the management API under a random name.
 * configuration and connect point the client at that vhost on HOST, and close deletes it through
 * the RabbitMQAdmin built for the same name. await polls a condition for tests that wait on
 * asynchronous consumers.
 */
package com.quabelor.rabbitmq.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import com.quabelor.rabbitmq.client.config.RabbitMQConfigurationData;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * A vhost of its own on the local RabbitMQ (host from -Drabbitmq.host, default 127.0.0.1) for the
 * tests, created over the management API; close() deletes it with all its queues.
 */
public class RabbitTestVhost implements AutoCloseable {
    public static final String HOST = System.getProperty("rabbitmq.host", "127.0.0.1");
    /**
     * 15672 is the default port of the RabbitMQ management plugin's HTTP API, separate from the
     * AMQP port the client connects on.
     */
    public static final String MANAGEMENT_URL = "http://" + HOST + ":15672";

    /**
     * The random UUID keeps vhosts from separate test runs, or ones left behind by earlier runs,
     * from colliding.
     */
    public final String name = "test-" + UUID.randomUUID();
    public final RabbitMQAdmin admin = new RabbitMQAdmin(MANAGEMENT_URL, name, "guest", "guest");

    public RabbitTestVhost() throws Exception {
        // The constructor expects 201, the status the management API returns for a newly created
        // vhost; any other status fails the test here.
        assertEquals(201, management("PUT", "/api/vhosts/" + name).statusCode());
    }

    public static HttpResponse<String> management(String method, String path) throws Exception {
        // Basic authentication with the guest account, the same credentials the admin field is
        // built with.
        String auth = Base64.getEncoder().encodeToString("guest:guest".getBytes(StandardCharsets.UTF_8));
        HttpRequest request = HttpRequest.newBuilder(URI.create(MANAGEMENT_URL + path))
            .header("Authorization", "Basic " + auth)
            .method(method, HttpRequest.BodyPublishers.noBody())
            .build();
        // Creates a new HttpClient for each call and reads the response body as a string.
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    public RabbitMQConfigurationData configuration() {
        RabbitMQConfigurationData configuration = new RabbitMQConfigurationData();
        configuration.setHost(HOST);
        configuration.setVirtualHost(name);
        return configuration;
    }

    public RabbitMQConnection connect() {
        return new RabbitMQConnectionFactory(configuration()).createConnection();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks every 50 ms for up to 20 000 ms. The condition is tested before the first sleep,
        // so a condition that already holds returns at once.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("condition not met within 20 s");
    }

    @Override
    public void close() throws RabbitMQAdminException {
        admin.deleteVhost();
    }
}
