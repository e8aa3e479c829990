package com.quabelor.rabbitmq.client;

import com.rabbitmq.client.Address;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.impl.ForgivingExceptionHandler;
import com.quabelor.rabbitmq.client.config.RabbitMQConfigurationData;
import com.quabelor.rabbitmq.client.exception.RecoveryAwareExceptionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeoutException;

import lombok.NonNull;
import lombok.extern.apachecommons.CommonsLog;

/**
 * Creates connections to RabbitMQ.
 *
 * <p>- when rabbitMQConfiguration is present, a new-instance of com.rabbitmq.client.ConnectionFactory
 * is constructed using rabbit configuration parameters.
 *
 * <p>- when rabbitConnectionFactory is directly supplied, it is used as is, apart from its exception
 * handler which is set according to its automatic recovery setting.
 */
@CommonsLog
public class RabbitMQConnectionFactory {
  /**
   * When built from a supplied ConnectionFactory, that same instance is changed, because its
   * exception handler is replaced.
   */
  private final ConnectionFactory rabbitConnectionFactory;
  /**
   * When this list is empty, the factory's own host and port are used. Otherwise the list takes
   * precedence over them.
   */
  private final List<Address> addresses = new ArrayList<>();

  /**
   * Instantiates the RabbitMQConnectionFactory using the supplied {@link ConnectionFactory}.
   *
   * @param connectionFactory connectionFactory
   */
  public RabbitMQConnectionFactory(@NonNull ConnectionFactory connectionFactory) {
    this.rabbitConnectionFactory = connectionFactory;
    // This reapplies the factory's own recovery flag only so that the matching exception handler
    // is installed. Any handler the caller set earlier is overwritten.
    setAutomaticRecoveryEnabled(connectionFactory.isAutomaticRecoveryEnabled());
  }

  /**
   * Instantiates the RabbitMQConnectionFactory using the supplied {@link
   * RabbitMQConfigurationData}.
   *
   * <p>The rabbit configuration is made up of - username (optional) - password (optional) - virtual
   * host - hostname - port - channel RpcTimeout - handshake timeout - requestedHeartbeat -
   * connection timeout
   *
   * @param configurationData configurationData
   */
  public RabbitMQConnectionFactory(@NonNull RabbitMQConfigurationData configurationData) {
    this.rabbitConnectionFactory = new ConnectionFactory();

    // Null username or password leaves the ConnectionFactory defaults in place. Other fields are
    // set unconditionally.
    if (configurationData.getUsername() != null) {
      this.rabbitConnectionFactory.setUsername(configurationData.getUsername());
    }
    if (configurationData.getPassword() != null) {
      this.rabbitConnectionFactory.setPassword(configurationData.getPassword());
    }

    this.rabbitConnectionFactory.setVirtualHost(configurationData.getVirtualHost());
    this.rabbitConnectionFactory.setHost(configurationData.getHost());
    this.rabbitConnectionFactory.setPort(configurationData.getPort());
    this.rabbitConnectionFactory.setChannelRpcTimeout(configurationData.getRpcTimeout());
    this.rabbitConnectionFactory.setHandshakeTimeout(configurationData.getHandShakeTimeout());
    this.rabbitConnectionFactory.setRequestedHeartbeat(configurationData.getHeartbeatInterval());
    this.rabbitConnectionFactory.setConnectionTimeout(configurationData.getConnectionTimeout());

    // This must run after the factory is constructed, because it sets both the recovery flag and
    // the exception handler.
    setAutomaticRecoveryEnabled(configurationData.isAutorecoveryEnabled());

    log.info(
        String.format(
            "Using Rabbit host [%s:%d] and Rabbit virtual host [%s].",
            configurationData.getHost(),
            configurationData.getPort(),
            configurationData.getVirtualHost()));
  }

  /**
   * Sets addresses for connecting to RabbitMQ
   *
   * @param addresses addresses
   */
  public void setAddresses(@NonNull Collection<Address> addresses) {
    // The previous addresses are replaced, not merged. An empty collection reverts to the single
    // host and port.
    this.addresses.clear();
    this.addresses.addAll(addresses);
  }

  /**
   * Adds addresses for connecting to RabbitMQ
   *
   * @param addresses addresses
   */
  public void addAddresses(@NonNull Collection<Address> addresses) {
    // Duplicates are kept; nothing here removes repeated addresses.
    this.addresses.addAll(addresses);
  }

  /**
   * Adds a single address for connecting to RabbitMQ
   *
   * @param address address
   */
  public void addAddress(@NonNull Address address) {
    this.addresses.add(address);
  }

  /**
   * Creates a new {@link RabbitMQConnection} and returns a representation of that connection
   *
   * @return RabbitMQConnection
   */
  public RabbitMQConnection createConnection() {
    try {
      return new RabbitMQConnection(
          addresses.isEmpty()
              ? rabbitConnectionFactory.newConnection()
              : rabbitConnectionFactory.newConnection(addresses));
    } catch (IOException | TimeoutException e) {
      log.error(
          "Rabbit connection could not be established on creation. Check hostname and virtual host connection information.");
      // Checked connect failures are wrapped in an unchecked client exception.
      throw new RabbitMQClientException(e);
    }
  }

  /**
   * Configures whether or not to enable automatic recovery for the connections established with
   * this factory.
   *
   * @param automaticRecovery <code>true</code> to enable automatic recovery; <code>false</code> to
   *     disable
   */
  public void setAutomaticRecoveryEnabled(boolean automaticRecovery) {
    rabbitConnectionFactory.setAutomaticRecoveryEnabled(automaticRecovery);

    // The handler choice is tied to the flag, so toggling recovery always swaps the handler as
    // well.
    if (automaticRecovery) {
      rabbitConnectionFactory.setExceptionHandler(new RecoveryAwareExceptionHandler());
    } else {
      rabbitConnectionFactory.setExceptionHandler(new ForgivingExceptionHandler());
    }
  }
}
