/*
 * Holds the notification filter service's Kafka settings with defaults; Lombok generates accessors
 * plus no-argument and all-argument constructors, and the @ConstructorProperties names map
 * properties to the all-argument constructor's parameters in field order.
 */
package com.quabelor.notification.filter.config;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({
        "notificationsTopic",
        "maxWorkerThreads",
        "specificPartitionConsumer",
        "asyncProcessingBufferSize",
        "postProcessingJobTimeoutMillis"
})))
public class KafkaNotificationFilterServiceConfig {

    private String notificationsTopic = "notifications";
    private int maxWorkerThreads = 2;

    private boolean specificPartitionConsumer = false;

    private int asyncProcessingBufferSize = 10;

    private long postProcessingJobTimeoutMillis = 30_000;
}
