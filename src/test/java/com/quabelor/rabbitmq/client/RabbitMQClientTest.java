/*
 * Runs the RabbitMQ client wrappers against a broker, using one virtual host made by
 * RabbitTestVhost and one RabbitMQConnection shared by all tests. Queues are declared through
 * ChannelConfig, either by subscribe(), which returns a Queue for publishers and receivers, or by
 * consumers, which push deliveries to a listener. The queue names differ between tests because
 * they share the vhost. Helpers publish bodies, read a body as UTF-8 text and count ready messages
 * on a short-lived channel. Consumer and management results arrive asynchronously, so tests poll
 * with RabbitTestVhost.await or wait on blocking queues.
 */
package com.quabelor.rabbitmq.client;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelor.messaging.rabbitmq.RabbitCommons;
import com.quabelor.rabbitmq.client.ChannelConfig.BindQueueConfig;
import com.quabelor.rabbitmq.client.ChannelConfig.ExchangeConfig;
import com.quabelor.rabbitmq.client.ChannelConfig.ExchangeType;
import com.quabelor.rabbitmq.client.ChannelConfig.QueueConfig;
import com.quabelor.rabbitmq.client.consumer.DefaultConsumerLifecycleListener;
import com.quabelor.rabbitmq.client.consumer.RecoverableConnectionListener;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.TextNode;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.ConnectionFactory;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RabbitMQClientTest {
    /**
     * Created once in connect() and closed in cleanUp(), the connection before the vhost that
     * holds it.
     */
    private static RabbitTestVhost vhost;
    private static RabbitMQConnection connection;

    @BeforeAll
    static void connect() throws Exception {
        vhost = new RabbitTestVhost();
        connection = vhost.connect();
    }

    @AfterAll
    static void cleanUp() throws Exception {
        connection.close();
        vhost.close();
    }

    /**
     * Declares only the named queue, with no arguments, exchange or binding.
     */
    private static ChannelConfig queue(String name) {
        return new ChannelConfig().declareQueue(new QueueConfig().queue(name));
    }

    private static String text(ReceivedMessage message) {
        return message.transform(body -> new String(body, UTF_8));
    }

    /**
     * try-with-resources closes the publisher even if publishing throws.
     */
    private static void publish(Queue queue, String... bodies) {
        try (Queue.Publisher publisher = queue.publisher()) {
            for (String body : bodies) {
                publisher.publish(new PublishableMessage().body(body.getBytes(UTF_8)));
            }
        }
    }

    /**
     * Opens a new channel for each count and wraps checked exceptions, so the helper can be called
     * inside await lambdas.
     */
    private static long readyCount(String queue) {
        try (XMChannel channel = connection.createChannel()) {
            return channel.messageCount(queue);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void publishesAndReceivesThroughAQueue() throws Exception {
        Queue queue = connection.subscribe("plain", queue("plain"));
        publish(queue, "hello");
        // Waiting until the broker counts the message avoids a receive that runs before the
        // message arrives, since receive returns null on an empty queue.
        RabbitTestVhost.await(() -> readyCount("plain") == 1);
        try (Queue.Receiver receiver = queue.receiver()) {
            // Rejected with requeue set and multiple unset, so the same message can be received
            // again.
            receiver.receive().nack(true, false);
            ReceivedMessage message = receiver.receive();
            assertEquals("hello", text(message), "nack(requeue, multiple) put it back");
            message.ack();
            assertNull(receiver.receive());
        }
        queue.delete();
        assertFalse(vhost.admin.queueExists("plain"));
    }

    @Test
    void consumerDeliversToItsListenerAndReportsListenerErrors() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        BlockingQueue<Throwable> errors = new LinkedBlockingQueue<>();
        AtomicInteger completed = new AtomicInteger();
        ConsumerConfig config = new ConsumerConfig()
            .channelConfig(queue("consumed"))
            .messageListener(message -> {
                message.ack();
                if (text(message).equals("bad")) {
                    throw new IllegalStateException("bad message");
                }
                received.add(text(message));
            })
            .errorListener((channel, error) -> errors.add(error))
            .consumerLifeCycle(new DefaultConsumerLifecycleListener() {
                @Override
                public void afterConsume(Consumer.RabbitMQConsumerChannel channel) {
                    completed.incrementAndGet();
                }
            });
        SmartLifecycleConsumer consumer = connection.smartLifecycleConsumer("consumed", config, null);
        consumer.start();
        // Published through a second subscribe of the same queue name, since the consumer holds no
        // Queue handle.
        publish(connection.subscribe("consumed", queue("consumed")), "bad", "good");

        assertEquals("good", received.poll(20, TimeUnit.SECONDS));
        assertInstanceOf(IllegalStateException.class, errors.poll(20, TimeUnit.SECONDS));
        CountDownLatch stopped = new CountDownLatch(1);
        // The latch count is read right after stop() returns, so the callback must have run by
        // then.
        consumer.stop(stopped::countDown);
        assertEquals(0, stopped.getCount());
        assertFalse(consumer.isRunning());
        // Only the successful message counts, because afterConsume is skipped for the one that
        // failed.
        assertEquals(1, completed.get(), "afterConsume is skipped for the message that failed");
    }

    @Test
    void consumerRestartsWhenItsConnectionRecovers() throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(RabbitTestVhost.HOST);
        factory.setVirtualHost(vhost.name);
        // Automatic recovery retries every 200 ms, keeping the reconnect inside the await time.
        factory.setNetworkRecoveryInterval(200);
        // This name appears as user_provided_name in the management API, which is how the test
        // finds this connection.
        factory.getClientProperties().put("connection_name", "recovering");
        try (RabbitMQConnection recovering = new RabbitMQConnectionFactory(factory).createConnection()) {
            BlockingQueue<String> received = new LinkedBlockingQueue<>();
            Consumer consumer = recovering.consumer("recovered", new ConsumerConfig()
                .channelConfig(queue("recovered"))
                .messageListener(message -> {
                    message.ack();
                    received.add(text(message));
                }));
            // The listener starts the consumer again after the connection recovers.
            recovering.addRecoveryListener(new RecoverableConnectionListener(consumer, "recovered"));
            consumer.start();

            String connections = "/api/vhosts/" + vhost.name + "/connections?columns=name,user_provided_name";
            List<Map<String, Object>> named = new ArrayList<>();
            RabbitTestVhost.await(() -> {
                try {
                    named.clear();
                    // The list is cleared and filled again on each poll, since the connection may
                    // not be listed yet.
                    for (Map<String, Object> c : new ObjectMapper().readValue(RabbitTestVhost.management("GET", connections).body(), Map[].class)) {
                        if ("recovering".equals(c.get("user_provided_name"))) {
                            named.add(c);
                        }
                    }
                    return !named.isEmpty();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            // URLEncoder writes spaces as "+", which a path does not decode as a space, so they
            // are replaced with %20.
            String name = URLEncoder.encode((String) named.get(0).get("name"), UTF_8).replace("+", "%20");
            assertEquals(204, RabbitTestVhost.management("DELETE", "/api/connections/" + name).statusCode());
            // The first wait sees the forced close and the second the automatic reopen.
            RabbitTestVhost.await(() -> !recovering.getUnderlyingConnection().isOpen());
            RabbitTestVhost.await(() -> recovering.getUnderlyingConnection().isOpen());

            // Published through the shared connection, so only the recovered consumer can deliver
            // it.
            publish(connection.subscribe("recovered", queue("recovered")), "after recovery");
            assertEquals("after recovery", received.poll(20, TimeUnit.SECONDS));
            consumer.shutdown();
        }
    }

    @Test
    void consumerRestartsWhenTheBrokerCancelsIt() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        BlockingQueue<Throwable> errors = new LinkedBlockingQueue<>();
        Consumer consumer = connection.consumer("cancelled", new ConsumerConfig()
            .channelConfig(queue("cancelled"))
            .messageListener(message -> {
                message.ack();
                received.add(text(message));
            })
            .errorListener((channel, error) -> errors.add(error)));
        consumer.start();
        Queue queue = connection.subscribe("cancelled", queue("cancelled"));
        publish(queue, "before");
        assertEquals("before", received.poll(20, TimeUnit.SECONDS));

        // deleting the queue cancels the consumer; the restarted consumer declares it again
        queue.delete();
        // The consumer re-declares the queue on restart, so its reappearance shows the restart
        // took place.
        RabbitTestVhost.await(() -> {
            try {
                return vhost.admin.queueExists("cancelled");
            } catch (RabbitMQAdminException e) {
                throw new IllegalStateException(e);
            }
        });
        publish(connection.subscribe("cancelled", queue("cancelled")), "after");
        assertEquals("after", received.poll(20, TimeUnit.SECONDS));
        // The cancel and restart are handled without reporting anything to the error listener.
        assertEquals(List.of(), new ArrayList<>(errors));
        consumer.shutdown();
    }

    @Test
    void rabbitCommonsArgumentsPrioritiseAndDeadLetterMessages() throws Exception {
        // A topic exchange named RabbitCommons.DLX is bound to "dead" with the dead-letter routing
        // key, and "work" gets the default arguments, which name that exchange and key for dead
        // letters.
        ChannelConfig config = new ChannelConfig()
            .declareExchange(new ExchangeConfig().exchange(RabbitCommons.DLX).type(ExchangeType.TOPIC))
            .declareQueue(new QueueConfig().queue("dead"))
            .bindToQueue(new BindQueueConfig().from("dead").to(RabbitCommons.DLX).with(RabbitCommons.DEAD_LETTER))
            .declareQueue(new QueueConfig().queue("work").args(RabbitCommons.DEFAULT_PROPERTIES));
        Queue work = connection.subscribe("work", config);
        try (Queue.Publisher publisher = work.publisher(); Queue.Receiver receiver = work.receiver()) {
            publisher.publish(new PublishableMessage().body("low".getBytes(UTF_8)));
            // Published second but received first, because its priority is the highest level the
            // queue allows.
            publisher.publish(new PublishableMessage().body("high".getBytes(UTF_8))
                .properties(new AMQP.BasicProperties.Builder().priority(RabbitCommons.MAX_RABBIT_LEVEL).build()));
            RabbitTestVhost.await(() -> readyCount("work") == 2);
            ReceivedMessage high = receiver.receive();
            assertEquals("high", text(high));
            // Nacked without requeue, so it is dead-lettered to "dead", and the ack that follows
            // takes "low".
            high.nack();
            receiver.receive().ack();
            // An expiration of "0" expires the message at once, so it too is dead-lettered to
            // "dead".
            publisher.publish(new PublishableMessage().body("stale".getBytes(UTF_8))
                .properties(new AMQP.BasicProperties.Builder().expiration("0").build()));
        }

        BlockingQueue<ReceivedMessage> dead = new LinkedBlockingQueue<>();
        Consumer consumer = connection.consumer("dead", new ConsumerConfig()
            .channelConfig(queue("dead"))
            .prefetch(2)
            .messageListener(dead::add));
        consumer.start();
        ReceivedMessage rejected = dead.poll(20, TimeUnit.SECONDS);
        ReceivedMessage expired = dead.poll(20, TimeUnit.SECONDS);
        consumer.shutdown();
        assertEquals("high", text(rejected));
        // The flags tell a rejected message from an expired one.
        assertTrue(rejected.isDeadLettered());
        assertFalse(rejected.isExpired());
        assertEquals("stale", text(expired));
        assertTrue(expired.isExpired());
    }

    @Test
    void adminReadsQueuesAndGlobalParameters() throws Exception {
        ChannelConfig config = new ChannelConfig()
            .declareQueue(new QueueConfig().queue("admin.listed").args(RabbitCommons.DEFAULT_PROPERTIES));
        publish(connection.subscribe("admin.listed", config), "one", "two");
        RabbitMQAdmin admin = vhost.admin;

        // Lists only queue names that start with the given prefix.
        assertEquals(List.of("admin.listed"), admin.getQueueNames("admin."));
        assertTrue(admin.queueExists("admin.listed"));
        assertFalse(admin.queueExists("admin.missing"));
        // A queue name containing a percent sign is still found, so the admin client escapes names
        // in its requests.
        publish(connection.subscribe("percent%queue", queue("percent%queue")), "one");
        assertTrue(admin.queueExists("percent%queue"));
        // The management API counts messages with a delay, so the size is polled.
        RabbitTestVhost.await(() -> {
            try {
                return admin.getQueueSize("admin.listed") == 2;
            } catch (RabbitMQAdminException e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(2, admin.getQueueNamesAndTotalMessages().get("admin.listed").intValue());
        // The default arguments are a 24-hour message TTL of 86 400 000 ms, the DLX exchange with
        // the dead.letter routing key, and a maximum priority of 2.
        assertEquals(Map.of("x-message-ttl", 86_400_000, "x-dead-letter-exchange", "DLX",
                "x-dead-letter-routing-key", "dead.letter", "x-max-priority", 2),
            admin.getQueue("admin.listed").get("arguments"));

        // The vhost name makes the parameter name unique, since global parameters are not scoped
        // to a vhost.
        String parameter = vhost.name + "-parameter";
        admin.putGlobalParameter(parameter, new TextNode("on"));
        assertEquals(new TextNode("on"), admin.getGlobalParameter(parameter));
        admin.deleteGlobalParameter(parameter);
        // A missing parameter reads as null rather than throwing.
        assertNull(admin.getGlobalParameter(parameter));
    }

    @Test
    void adminDeletesAVhost() throws Exception {
        // A second vhost is used so that deleting it leaves the shared one in place.
        RabbitTestVhost other = new RabbitTestVhost();
        assertTrue(other.admin.vhostExists());
        other.close();
        assertFalse(other.admin.vhostExists());
    }
}
