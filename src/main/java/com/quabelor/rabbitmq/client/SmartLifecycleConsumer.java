package com.quabelor.rabbitmq.client;

import lombok.extern.apachecommons.CommonsLog;

import org.springframework.context.SmartLifecycle;

/**
 * Extends the regular Consumer to support Spring's Application Context life cycle.
 *
 * <p>When stopped by the context, the consumer is shut down before the stop callback is run.
 */
@CommonsLog
public class SmartLifecycleConsumer extends Consumer implements SmartLifecycle {
  /**
   * Spring stops higher phases first, so -100 stops this consumer after beans in the default phase
   * 0.
   */
  public final static int CONSUMER_LIFECYLE_PHASE = -100;

  SmartLifecycleConsumer(String queueName, ConsumerConfig consumerConfig, ChannelFactory channelFactory) {
    super(queueName, consumerConfig, channelFactory);
  }

  @Override
  public boolean isAutoStartup() {
    // This consumer must be started explicitly; the context does not start it on refresh.
    return false;
  }

  @Override
  public void stop(Runnable callback) {
    // The callback runs only after shutdown returns. If shutdown throws, Spring is never notified.
    shutdown();
    callback.run();
  }

  @Override
  public void stop() {
  }

  /**
   * Returns a low phase, so this consumer is stopped after the beans in the default phase.
   */
  @Override
  public int getPhase() {
    return CONSUMER_LIFECYLE_PHASE;
  }
}
