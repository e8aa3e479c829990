/*
 * Pairs a target string with a delivery type, KAFKA or WEBHOOK. The factories build a Kafka vector
 * aimed at the reminders topic and a webhook vector aimed at a given URL.
 */
package com.quabelor.scheduler.shared.rest.model;

import com.quabelor.scheduler.shared.Topic;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class Vector {
    private String target;
    private VectorType vectorType;

    /**
     * Returns a Kafka vector targeting the reminders topic.
     */
    public static Vector kafkaReminderTopicVector() {
        return Vector.builder()
            .target(Topic.REMINDERS.topicName())
            .vectorType(VectorType.KAFKA)
            .build();
    }

    /**
     * The URL is stored unchanged as the target.
     */
    public static Vector webhookVector(String url) {
        return Vector.builder()
            .target(url)
            .vectorType(VectorType.WEBHOOK)
            .build();
    }

    /**
     * SimpleJobDOMapper maps these constants one-to-one by name to the domain enum.
     */
    public enum VectorType {
        KAFKA,
        WEBHOOK,
    }
}
