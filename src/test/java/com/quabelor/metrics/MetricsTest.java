/*
 * Checks that Metrics sends a counter, a timing and a gauge as StatsD text lines over UDP to the
 * server named in its configuration file. A loopback socket on a free port acts as the server. Its
 * port is written into a properties file at the root of the test class path before Metrics is
 * initialized.
 */
package com.quabelor.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class MetricsTest {

    @Test
    void sendsCountersTimesAndGaugesAsStatsDDatagramsToTheConfiguredServer() throws Exception {
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // A receive that waits longer than ten seconds throws, so a missing datagram fails the
            // test instead of hanging it.
            server.setSoTimeout(10_000);
            // the configuration is a class path resource; this one names the test's socket
            Path config = Paths.get(MetricsTest.class.getResource("/").toURI()).resolve("metrics-test.properties");
            Files.writeString(config, "SERVER_IP=127.0.0.1\nSERVER_PORT=" + server.getLocalPort() + "\n");

            Metrics metrics = new Metrics();
            metrics.setConfigurationFile("metrics-test.properties");
            metrics.initialize();
            metrics.incrementCounter(Metrics.Name.POST_NOTIFICATIONS_REQUEST_FAILED, "org1");
            metrics.time(Metrics.Name.PROVIDER_MESSAGE_QUERY_ELAPSED_TIME, 42);
            metrics.gauge(Metrics.Name.NOTIFICATIONS_MESSAGE_QUEUE_SIZE, 7);
            metrics.destroy();

            Set<String> received = new HashSet<>();
            byte[] buffer = new byte[1500];
            // A datagram may carry several newline-separated metrics, so the lines are split and
            // gathered until three distinct ones have arrived.
            while (received.size() < 3) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                server.receive(packet);
                received.addAll(List.of(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split("\n")));
            }
            assertEquals(Set.of("quabelor.api.post.notifications.request.failed.org1:1|c",
                    "quabelor.provider.message.query.elapsedTime:42|ms",
                    "quabelor.notifications.message.queue.size:7|g"), received);
        }
    }
}
