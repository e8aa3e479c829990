package com.quabelor.messaging.kafka;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import kafka.server.KafkaConfig;
import kafka.server.KafkaServer;
import kafka.zk.EmbeddedZookeeper;

import org.apache.kafka.common.utils.Time;
import org.apache.kafka.common.utils.Utils;

import scala.Option;

/**
 * One Kafka 2.8 broker with its ZooKeeper, on free local ports, for tests. spring-kafka-test's own
 * EmbeddedKafkaBroker calls the Kafka 2.7 KafkaServer constructor, so it cannot start 2.8.
 */
final class LocalKafkaBroker implements AutoCloseable {
    private final EmbeddedZookeeper zookeeper = new EmbeddedZookeeper();
    private final KafkaServer server;
    private final String bootstrapServers;

    LocalKafkaBroker() throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        bootstrapServers = "127.0.0.1:" + port;
        Properties props = new Properties();
        props.put("broker.id", "0");
        props.put("zookeeper.connect", "127.0.0.1:" + zookeeper.port());
        props.put("listeners", "PLAINTEXT://" + bootstrapServers);
        props.put("log.dir", Files.createTempDirectory("kafka-logs").toString());
        props.put("offsets.topic.replication.factor", "1");
        props.put("offsets.topic.num.partitions", "1");
        props.put("group.initial.rebalance.delay.ms", "0");
        server = new KafkaServer(new KafkaConfig(props), Time.SYSTEM, Option.empty(), false);
        server.startup();
    }

    String getBootstrapServers() {
        return bootstrapServers;
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
        server.awaitShutdown();
        zookeeper.shutdown();
        Utils.delete(new java.io.File(server.config().logDirs().head()));
    }
}
