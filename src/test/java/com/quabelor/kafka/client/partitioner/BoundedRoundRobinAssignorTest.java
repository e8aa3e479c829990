/*
 * Starts a one-broker embedded Kafka with a four-partition topic and joins two consumers of one
 * group that use BoundedRoundRobinAssignor. It polls both until the rebalance gives each consumer
 * two partitions or a minute passes, then checks that the split is even and interleaved rather
 * than contiguous.
 */
package com.quabelor.kafka.client.partitioner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.Test;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.utils.KafkaTestUtils;

class BoundedRoundRobinAssignorTest {

    @Test
    void spreadsThePartitionsOfATopicEvenlyOverTheConsumersOfAGroup() {
        EmbeddedKafkaBroker broker = new EmbeddedKafkaBroker(1, true, 4, "bounded");
        broker.afterPropertiesSet();
        Map<String, Object> props = KafkaTestUtils.consumerProps("bounded-group", "false", broker);
        props.put(ConsumerConfig.PARTITION_ASSIGNMENT_STRATEGY_CONFIG, BoundedRoundRobinAssignor.class.getName());
        try (KafkaConsumer<String, String> first = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer());
             KafkaConsumer<String, String> second = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            first.subscribe(Collections.singletonList("bounded"));
            second.subscribe(Collections.singletonList("bounded"));
            // Both consumers are polled in turn inside one loop because a group rebalance
            // completes only when every member rejoins, and a consumer rejoins only while it is
            // being polled.
            long deadline = System.currentTimeMillis() + 60_000;
            while (System.currentTimeMillis() < deadline
                    && (first.assignment().size() != 2 || second.assignment().size() != 2)) {
                first.poll(Duration.ofMillis(100));
                second.poll(Duration.ofMillis(100));
            }
            assertEquals(2, first.assignment().size());
            assertEquals(2, second.assignment().size());
            // round robin interleaves: each consumer holds partitions of one parity (a range split would not)
            assertEquals(1, first.assignment().stream().map(tp -> tp.partition() % 2).distinct().count());
        } finally {
            // The try block has already closed both consumers by this point, and the broker is
            // torn down even when an assertion fails.
            broker.destroy();
        }
    }
}
