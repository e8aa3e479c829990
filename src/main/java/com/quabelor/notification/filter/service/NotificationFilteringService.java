package com.quabelor.notification.filter.service;

/**
 * Encapsulates strategies for obtaining, processing, and broadcasting notification filtering results.
 */
public interface NotificationFilteringService {

    void start();
    void stop();
    boolean isStarting();
    boolean isRunning();
    boolean isStopping();
    boolean isStopped();
    boolean isHealthy();
}
