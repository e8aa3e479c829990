/*
 * Partition assignor, named "boundedroundrobin", that deals each topic's partitions 0..n-1 in turn
 * to the members subscribed to that topic. Every member starts with an empty list, so members
 * given no partitions still appear in the result. Topics absent from partitionsPerTopic are logged
 * and skipped.
 */
package com.quabelor.kafka.client.partitioner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.kafka.clients.consumer.internals.AbstractPartitionAssignor;
import org.apache.kafka.common.TopicPartition;

@Slf4j
public class BoundedRoundRobinAssignor extends AbstractPartitionAssignor {

    @Override
    public String name() {
        return "boundedroundrobin";
    }

    @Override
    public Map<String, List<TopicPartition>> assign(Map<String, Integer> partitionsPerTopic, Map<String, Subscription> subscriptions) {
        Map<String, List<TopicPartition>> assignment = new HashMap<>();
        for (String memberId : subscriptions.keySet()) {
            assignment.put(memberId, new ArrayList<>());
        }
        // we get the union of the topics all members subscribed to
        Set<String> allTopics = subscriptions.values().stream().
                flatMap(s -> s.topics().stream()).
                collect(Collectors.toSet());

        for (String topic : allTopics) {
            if (!partitionsPerTopic.containsKey(topic)) {
                log.warn("Consumer asked for a topic we do not have: {}", topic);
                continue;
            }
            // The order of this list follows the iteration order of the subscriptions map, which
            // decides which member receives partition 0.
            List<String> subscribed = subscriptions.entrySet().
                    stream().
                    filter(e -> e.getValue().topics().contains(topic)).
                    map(e -> e.getKey()).
                    collect(Collectors.toList());
            int subCount = subscribed.size();
            int partitionCount = partitionsPerTopic.get(topic);
            for (int i = 0; i < partitionCount; ++i) {
                // pick who the partition is assigned to evenly across the consumers
                String memberId = subscribed.get(i % subCount);
                assignment.get(memberId).add(new TopicPartition(topic, i));
            }
        }
        return assignment;
    }
}
