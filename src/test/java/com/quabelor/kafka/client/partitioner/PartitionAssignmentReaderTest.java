/*
 * Checks that the partition assignment readers rebuild the organization-to-partition map from the
 * history of the partition map topic and then follow it live. Organization keys with integer
 * partition values are produced to that topic, where a later record for a key replaces the earlier
 * one and a null value removes it. The listening reader finds the broker through a catalog entry
 * in the local Consul service, answers lookups from the replayed history and tells its listeners
 * about new records. A plain reader pointed straight at the broker must give the same answer for
 * the history.
 */
package com.quabelor.kafka.client.partitioner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ecwid.consul.v1.ConsulClient;
import com.ecwid.consul.v1.catalog.model.CatalogRegistration;
import com.quabelor.StandIn;
import com.quabelor.kafka.client.configuration.BootstrapServersConsulReader;
import com.quabelor.messaging.kafka.common.serialization.UUIDSerializer;

import java.util.HashMap;
import java.util.List;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.IntegerSerializer;
import org.junit.jupiter.api.Test;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.utils.KafkaTestUtils;

@SuppressWarnings("deprecation")
class PartitionAssignmentReaderTest {

    @Test
    void readsTheAssignmentHistoryThenFollowsNewAssignmentsOnTheBrokersFoundInConsul() throws Exception {
        EmbeddedKafkaBroker broker = new EmbeddedKafkaBroker(1, true, 1,
                DefaultPartitionAssignmentReader.PARTITION_MAP_TOPIC_DEFAULT);
        broker.afterPropertiesSet();
        StandIn consul = new StandIn("stubs/consul/ConsulStandIn.java");
        CatalogRegistration registration = new CatalogRegistration();
        registration.setNode("kafka-node");
        registration.setAddress("127.0.0.1");
        CatalogRegistration.Service service = new CatalogRegistration.Service();
        service.setId("kafka-1");
        service.setService("kafka");
        service.setTags(List.of("events"));
        service.setPort(Integer.parseInt(broker.getBrokersAsString().replaceAll(".*:", "")));
        registration.setService(service);
        new ConsulClient("127.0.0.1", consul.port).catalogRegister(registration);
        Map<String, Object> configs = new HashMap<>();
        // These settings make the reader fetch its bootstrap servers from Consul; the service name
        // and tag match the registration above.
        configs.put(BootstrapServersConsulReader.KAFKA_CATALOG_IN_CONSUL_CONFIG, "true");
        configs.put(BootstrapServersConsulReader.KAFKA_CONSUL_URL_CONFIG, consul.url());
        configs.put(BootstrapServersConsulReader.KAFKA_CONSUL_SERVICE_NAME_CONFIG, "kafka");
        configs.put(BootstrapServersConsulReader.KAFKA_CONSUL_SERVICE_TAGS_CONFIG, "events");
        UUID moved = UUID.randomUUID();
        UUID removed = UUID.randomUUID();
        UUID stays = UUID.randomUUID();
        UUID later = UUID.randomUUID();
        try (KafkaProducer<UUID, Integer> producer = new KafkaProducer<>(KafkaTestUtils.producerProps(broker),
                new UUIDSerializer(), new IntegerSerializer())) {
            // In this history moved goes to 1 and then 4, removed goes to 2 and is then deleted by
            // a null value, and stays goes to 3, so only the last value of each key should count.
            send(producer, moved, 1);
            send(producer, removed, 2);
            send(producer, stays, 3);
            send(producer, moved, 4);
            send(producer, removed, null);

            LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<>();
            try (ListeningPartitionAssignmentReader reader =
                         new ListeningPartitionAssignmentReader(new BootstrapServersConsulReader(configs), 3000L)) {
                reader.addPartitionAssignmentListener((orgId, partition) -> heard.add(orgId + "=" + partition));

                assertEquals(4, reader.organizationToPartition(moved));
                assertNull(reader.organizationToPartition(removed));
                assertEquals(Map.of(3, Set.of(stays), 4, Set.of(moved)), reader.getPartitionMap());
                // With partitions 3 and 4 taken, the reader reports 1 as the next unused
                // partition.
                assertEquals(1, reader.getNextUnusedPartition());

                // This record is produced after the history was read, so it can only reach the
                // listener through the live follow.
                send(producer, later, 1);
                String expected = later + "=1";
                String got;
                // Events other than the expected one are skipped; a null from a 30-second wait
                // ends the loop and fails the assertion below.
                do {
                    got = heard.poll(30, TimeUnit.SECONDS);
                } while (got != null && !got.equals(expected));
                assertEquals(expected, got);
                // The live record updates the map as well, so partition 1 now holds later and the
                // next unused partition moves on to 2.
                assertEquals(Set.of(later), reader.organizationsOnPartition(1));
                assertEquals(2, reader.getNextUnusedPartition());
            }
            // a poll that returns nothing at once does not end the read before the end of the topic
            assertEquals(4, new DefaultPartitionAssignmentReader(broker.getBrokersAsString(), 0L).organizationToPartition(moved));
        } finally {
            consul.close();
            broker.destroy();
        }
    }

    /**
     * The sends are synchronous, waiting on the future, so the records land in call order before
     * any reader starts; a null partition writes a record with a null value.
     */
    private static void send(KafkaProducer<UUID, Integer> producer, UUID orgId, Integer partition) throws Exception {
        producer.send(new ProducerRecord<>(DefaultPartitionAssignmentReader.PARTITION_MAP_TOPIC_DEFAULT, orgId,
                partition)).get();
    }
}
