/*
 * Integration tests that run a DwrrConsumeManager against a fresh RabbitMQ vhost and check what
 * its consumers deliver. Before each test, start builds a new vhost, connection and channel and
 * hands the channel to the manager. After each test, cleanUp shuts the manager down before it
 * closes the connection and deletes the vhost. Each test registers a handler through DwrrWork,
 * opens consumers with startConsume and publishes on short-lived channels. It then polls the
 * manager's statistics or its own record until the expected count appears.
 */
package com.quabelor.queue.fairconsumer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelor.queue.fairconsumer.MessageConsumer.ProcessingResult;
import com.quabelor.rabbitmq.client.RabbitMQConnection;
import com.quabelor.rabbitmq.client.RabbitTestVhost;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DwrrConsumeManagerTest {
    private RabbitTestVhost vhost;
    private RabbitMQConnection connection;
    private Connection amqp;
    private Channel channel;
    // Every message weighs 10 (ms of handling time), so a quantum of 10 buys one 10 ms message per round.
    private final DwrrConsumeManager manager =
        new DwrrConsumeManager(new DwrrConfiguration().withNumberWorkers(1).withMaximumAndMinimumWeight(10, 10));

    @BeforeEach
    void start() throws Exception {
        vhost = new RabbitTestVhost();
        connection = vhost.connect();
        amqp = connection.getUnderlyingConnection();
        channel = amqp.createChannel();
        // Runs before each test body, so the manager is started on this channel before any test
        // opens consumers through it.
        manager.start(channel);
    }

    @AfterEach
    void cleanUp() throws Exception {
        // The nak test has already called shutdown itself, so for that test shutdown is reached a
        // second time here, with the same 5 000 ms argument.
        manager.shutdown(5_000);
        connection.close();
        vhost.close();
    }

    private void publish(String queue, String body) throws Exception {
        // Each publish gets its own channel, closed by try-with-resources, so publishing never
        // uses the channel given to the manager.
        try (Channel publisher = amqp.createChannel()) {
            // An empty exchange name selects the AMQP default exchange, which routes the message
            // to the queue named by the routing key.
            publisher.basicPublish("", queue, null, body.getBytes(UTF_8));
        }
    }

    /**
     * Adds getTotalConsumed over every statistics entry whose queue name matches; a queue with no
     * entry gives a sum of 0.
     */
    private long consumed(String queue) {
        return manager.getStatistics().stream()
            .filter(statistics -> statistics.getQueueName().equals(queue))
            .mapToLong(DwrrQueueStatistics::getTotalConsumed).sum();
    }

    @Test
    void servesQueuesInProportionToTheirQuanta() throws Exception {
        // Both queues share this handler, so any difference in how often they are served comes
        // from their quanta alone.
        new DwrrWork(manager, (queue, delivery) -> {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag cleared by catching the exception; the message is
                // still acked afterwards.
                Thread.currentThread().interrupt();
            }
            return ProcessingResult.createAck();
        });
        manager.startConsume(amqp, "light", 10, false, false, false, null);
        manager.startConsume(amqp, "heavy", 10, false, false, false, null);
        // With quanta of 30 and 10 and a cost of 10 per message, each round serves three heavy
        // messages for every light one.
        manager.changeQuantum("heavy", 30);
        for (int i = 0; i < 150; i++) {
            publish("light", "l" + i);
            publish("heavy", "h" + i);
        }

        // At three to one, 90 heavy messages should leave about 30 light ones consumed; each queue
        // holds 150, so neither runs dry before the check.
        RabbitTestVhost.await(() -> consumed("heavy") >= 90);
        double ratio = (double) consumed("heavy") / consumed("light");
        // Accepts 2 to 4 rather than exactly 3 because the two counts are read separately while
        // the worker keeps consuming.
        assertTrue(ratio >= 2 && ratio <= 4, "heavy/light service ratio " + ratio + " should be near 3");

        assertTrue(manager.removeQueue("light"));
        assertEquals(List.of("heavy"), manager.getQueues());
    }

    @Test
    void nakAndInlineRequeueHandTheMessageBackForAnotherTry() throws Exception {
        // Synchronized because the handler adds entries on the manager's worker while the test
        // thread reads the list inside await.
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        new DwrrWork(manager, (queue, delivery) -> {
            String body = new String(delivery.getBody(), UTF_8);
            // A body that is already recorded, with or without the redelivered suffix, marks the
            // second try, and that try is acked.
            boolean again = seen.stream().anyMatch(s -> s.startsWith(body));
            seen.add(body + (delivery.getEnvelope().isRedeliver() ? " redelivered" : ""));
            if (again) {
                return ProcessingResult.createAck();
            }
            // On the first try, nak with requeue returns the message to the broker, which
            // redelivers it with the redeliver flag set. The inline requeue with 50 is expected to
            // come back without that flag.
            return body.equals("nak") ? ProcessingResult.createNak(true) : ProcessingResult.createInlineRequeue(50);
        });
        manager.startConsume(amqp, "retry", 10, false, false, false, null);
        publish("retry", "nak");
        publish("retry", "inline");

        // Four entries in all: two tries of the nak message and two tries of the inline message.
        RabbitTestVhost.await(() -> seen.size() == 4);
        assertTrue(seen.contains("nak redelivered"), seen::toString);
        assertEquals(2, Collections.frequency(seen, "inline"), "held back locally, not redelivered: " + seen);
        // Closing the manager's channel returns any unacked message to the queue, so a count of 0
        // afterwards shows that both messages were acked.
        manager.shutdown(5_000);
        channel.close();
        assertEquals(0, amqp.createChannel().messageCount("retry"), "both were acked in the end");
    }
}
