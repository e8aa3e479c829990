/*
 * Loads the RabbitMQ connection and recovery settings from the classpath into package-visible
 * fields, all read once in the constructor. /application.properties is loaded first and must
 * exist; /application-overrides.properties is optional, and any key it defines replaces the same
 * key from the first file.
 */
package com.quabelor.rabbitmq.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the application.properties from the classpath and overrides
 */
class RabbitApplicationProperties {

    String hostname;
    int port;
    String vhost;
    String user;
    String pass;
    long retryInterval;
    long maxInterval;
    String retryableExceptions;
    String managementUrl;

    RabbitApplicationProperties() throws IOException {
        Properties prop = new Properties();
        InputStream in = this.getClass().getResourceAsStream("/application.properties");
        // Loading a second file into the same Properties object replaces existing keys and leaves
        // the others unchanged.
        prop.load(in);
        in.close();

        InputStream in_overrides = this.getClass().getResourceAsStream("/application-overrides.properties");
        if (in_overrides != null) {
            prop.load(in_overrides);
            in_overrides.close();
        }

        hostname = prop.getProperty("spring.rabbitmq.host");
        // The port and both interval keys must be present and numeric, or the constructor throws
        // NumberFormatException. The string keys are simply null when absent.
        port = Integer.valueOf(prop.getProperty("spring.rabbitmq.port"));
        vhost = prop.getProperty("spring.rabbitmq.virtual-host");
        user = prop.getProperty("spring.rabbitmq.username");
        pass = prop.getProperty("spring.rabbitmq.password");

        retryInterval = Long.valueOf(prop.getProperty("spring.rabbitmq.recovery.interval.milliseconds"));
        maxInterval = Long.valueOf(prop.getProperty("spring.rabbitmq.recovery.max.interval.milliseconds"));

        retryableExceptions = prop.getProperty("spring.rabbitmq.recovery.retryable.exceptions");
        managementUrl = prop.getProperty("spring.rabbitmq.management.url");
    }


}
