package com.quabelor.rabbitmq.client.config;

import com.rabbitmq.client.ConnectionFactory;

import lombok.Data;

/**
 * Connection settings for {@link com.quabelor.rabbitmq.client.RabbitMQConnectionFactory}. Timeouts
 * are in milliseconds, the heartbeat in seconds; each starts at the RabbitMQ client's default.
 * A null username or password keeps the client's default (guest).
 */
@Data
public class RabbitMQConfigurationData {
    private String username;
    private String password;
    private String virtualHost = ConnectionFactory.DEFAULT_VHOST;
    private String host = ConnectionFactory.DEFAULT_HOST;
    private int port = ConnectionFactory.DEFAULT_AMQP_PORT;
    private int rpcTimeout = ConnectionFactory.DEFAULT_CHANNEL_RPC_TIMEOUT;
    private int handShakeTimeout = ConnectionFactory.DEFAULT_HANDSHAKE_TIMEOUT;
    private int heartbeatInterval = ConnectionFactory.DEFAULT_HEARTBEAT;
    private int connectionTimeout = ConnectionFactory.DEFAULT_CONNECTION_TIMEOUT;
    private boolean autorecoveryEnabled = true;
}
