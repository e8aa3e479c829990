package com.mitebex.foundation.aspect;

import com.mitebex.foundation.component.communication.MessageBus;
import com.mitebex.foundation.component.communication.MessageBusMessage;
import com.mitebex.foundation.component.communication.jms.MessageWrapper;
import com.mitebex.foundation.exceptions.FoundationNullArgumentException;
import com.mitebex.foundation.exceptions.FoundationRuntimeException;
import com.mitebex.foundation.exceptions.ResourceUnavailableException;
import com.mitebex.foundation.exceptions.ShutdownException;
import com.mitebex.foundation.exceptions.UnlimitedRetryException;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.log.MetaKeys;
import com.mitebex.foundation.utility.ExceptionUtility;

import java.lang.reflect.InvocationTargetException;

import javax.jms.Message;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.MDC;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.HibernateOptimisticLockingFailureException;

/**
 * The interceptor for message consumers.
 */
public class MessageConsumptionInterceptor implements MethodInterceptor {
  private enum SubscriberType {
    CONSUMER,
    LISTENER
  }

  /** How many nested invocation target exceptions to unwrap at most */
  private static final int MAX_STACK_TRACE_LEVEL = 5;

  private MessageBus messageBus;
  /** the delay to use if an provider is unavailable to process the message */
  private long resourceUnavailableExceptionDelay;
  /** the delay to use if a database call failed due to some unknown data access exception */
  private long dataAccessExceptionDelay;
  /** the delay to use if an unhandled exception was thrown */
  private long unhandledExceptionDelay;
  /** the delay to use if an exception is thrown indicating the object is stale */
  private long staleStateExceptionDelay;
  /**
   * the delay to use if an exception is thrown indicating the object is stale and a notification is
   * generated
   */
  private long staleNotificationStateExceptionDelay;
  /** the delay to use if an exception is thrown indicating the message bus is shutdown */
  private long shutdownExceptionDelay;

  /**
   * the delay to use if an unlimited retry exception is thrown indicating the message should keep
   * getting retried without a limit
   */
  private long unhandledExceptionUnlimitedRetryDelayMS = 300000;

  /**
   * The JMS property key for retrieving the type of entity handling the message: consumer vs.
   * listener
   */
  private static final String JMS_PROPERTY_TARGETED_COMPONENT_TYPE = "targeted_component_type";

  /**
   * The logger
   */
  private LogProxy logger;

  public Object invoke(MethodInvocation methodInvocation) throws Throwable {
    // grab arguments
    if (methodInvocation == null) {
      throw new FoundationNullArgumentException("methodInvocation is null");
    }

    // The intercepted method's third argument is itself an argument array whose first two entries
    // are the bus message and its JMS wrapper; any other shape fails here with a cast or index
    // exception before the try block.
    Object[] arguments = (Object[]) methodInvocation.getArguments()[2];
    MessageBusMessage message = (MessageBusMessage) arguments[0];
    MessageWrapper wrapper = (MessageWrapper) arguments[1];
    Message jmsMessage = wrapper.getMessage();
    // valueOf throws if the property is missing or not exactly CONSUMER or LISTENER, so such a
    // message escapes the interceptor unhandled and is never registered as a local message.
    SubscriberType targetType =
      SubscriberType.valueOf(jmsMessage.getStringProperty(JMS_PROPERTY_TARGETED_COMPONENT_TYPE));

    // The company name is only put into the logging context when non-blank, but it is always
    // removed in the finally block so it cannot leak to the next message on this thread.
    if (StringUtils.isNotBlank(message.getCompanyName())) {
      MDC.put(MetaKeys.COMPANY_NAME.toString(), message.getCompanyName());
    }

    // log the start of the processing
    getMessageBus().addLocalMessage(message);
    // The message is added as local just before this try block so that the finally block pairs
    // every add with a remove, whatever the outcome.
    try {
      long startTime = System.currentTimeMillis();
      getLogger().debug(LogMessages.BEGIN_PROCESSING_MESSAGE, message.getId(),
        message.getClass().getSimpleName(), targetType);
      Object retObj = methodInvocation.proceed();
      long duration = System.currentTimeMillis() - startTime;
      String messageType = message.getClass().getSimpleName();

      if (message.isMonitored()) {
        getLogger().info(LogMessages.COMPLETE_PROCESSING_MESSAGE, message.getPriority(),
          messageType, duration);
      } else {
        getLogger().debug(LogMessages.COMPLETE_PROCESSING_MESSAGE, message.getPriority(),
          messageType, duration);
      }

      // Only consumers acknowledge consumption on the bus; listener messages are neither marked
      // consumed nor requeued.
      if (targetType == SubscriberType.CONSUMER) {
        getMessageBus().consumed(message);
        getLogger().debug(LogMessages.CONSUMED_MESSAGE, message.getId());
      }
      return retObj;
     } catch (OutOfMemoryError ex) {
      // unrecoverable error: log it and do not requeue the message
      getLogger().error(LogMessages.EXCEPTION_PROCESSING_MESSAGE, message.getId(),
        ex.getMessage());
      // Out-of-memory errors are swallowed after logging, so the message is neither marked
      // consumed nor requeued. Other errors are not caught and propagate after the finally block
      // runs.
      return null;
    } catch (Exception ex) {
      // log that we had a failure (do not log a stack trace)
      getLogger().info(LogMessages.EXCEPTION_PROCESSING_MESSAGE, message.getId(), ex.getMessage());

      // Listener failures are logged with full detail and dropped; only consumer failures go
      // through the requeue rules.
      if (targetType == SubscriberType.CONSUMER) {
        // decide how to handle the exception
        handleMessageException(message, ex);
      } else {
        // do not retry
        getLogger().error(ex);
      }

      return null;
    } finally {
      getMessageBus().removeLocalMessage(message);
      MDC.remove(MetaKeys.COMPANY_NAME.toString());
    }
  }

  /**
   * Handles the exceptions occurred during message consumption and decides how to handle the
   * unconsumed message.
   * 
   * @param message the unconsumed message
   * @param ex the exception that occurred
   */
  private void handleMessageException(MessageBusMessage message, Exception ex) {
    assert message != null;
    assert ex != null;

    FoundationRuntimeException fex = null;
    // Finds a FoundationRuntimeException as the exception itself, its direct cause, or the target
    // of up to about five nested InvocationTargetExceptions. Deeper nesting is not searched and
    // falls through to the generic rules.
    if (ex instanceof FoundationRuntimeException) {
      fex = (FoundationRuntimeException) ex;
    } else if (ex.getCause() instanceof FoundationRuntimeException) {
      fex = (FoundationRuntimeException) ex.getCause();
    } else if (ex instanceof InvocationTargetException) {
      InvocationTargetException iex = (InvocationTargetException) ex;
      int count = MAX_STACK_TRACE_LEVEL;
      // The check comes before the decrement, so the counter limits the unwrapping even if the
      // chain is longer.
      while (iex.getTargetException() instanceof InvocationTargetException && count-- > 0) {
        iex = (InvocationTargetException) iex.getTargetException();
      }
      if (iex.getTargetException() instanceof FoundationRuntimeException) {
        fex = (FoundationRuntimeException) iex.getTargetException();
      }
    }

    // A consumption-throwable foundation exception is rethrown out of invoke, bypassing requeue;
    // every other case requeues. The branch order matters, since an exception matching several
    // types takes the first delay.
    if (fex != null && fex.isConsumptionThrowable()) {
      throw fex;
    } else if (ex instanceof ResourceUnavailableException
        || ex.getCause() instanceof ResourceUnavailableException) {
      // a provider was not found to process the message
      requeueMessage(message, getResourceUnavailableExceptionDelay(), ex);
    } else if (ex instanceof HibernateOptimisticLockingFailureException
        || ex.getCause() instanceof HibernateOptimisticLockingFailureException) {
      // Optimistic locking failures use the stale-state delay; the stale-notification delay is
      // never read in this class.
      requeueMessage(message, getStaleStateExceptionDelay(), ex);
    } else if (ex instanceof ShutdownException || ex.getCause() instanceof ShutdownException) {
      requeueMessage(message, getShutdownExceptionDelay(), ex);
    } else if (ex instanceof DataAccessException || ex.getCause() instanceof DataAccessException) {
      // a data access exception was thrown by a spring managed method
      String msg = getLogger().format(LogMessages.DATA_ACCESS_EXCEPTION,
        message.getClass().getCanonicalName());
      getLogger().error(msg, ex);
      requeueMessage(message, getDataAccessExceptionDelay(), ex);
    } else {
      // unhandled exception occurred
      String msg = getLogger().format(LogMessages.UNHANDLED_EXCEPTION,
        message.getClass().getCanonicalName());
      getLogger().error(msg, ex);
      requeueMessage(message, getUnhandledExceptionDelay(), ex);
    }
  }

  /**
   * Requeue the message
   * 
   * @param message the message to requeue
   * @param requeueDelay the delay in milliseconds before retrying message
   * @param ex the exception that caused the message to requeue
   */
  private void requeueMessage(MessageBusMessage message, long requeueDelay, Exception ex) {
    if (getLogger().isDebugEnabled()) {
      getLogger().debug(LogMessages.REQUEUE_MESSAGE, message.getId(),
        ExceptionUtility.getDescriptiveRoot(ex));
    }
    // An UnlimitedRetryException anywhere in the chain overrides the delay chosen by the caller
    // and tells the bus to retry without a limit.
    boolean unlimitedRetry = isUnlimitedRetryException(ex);
    // A delay that was never configured stays 0, so such failures retry immediately.
    getMessageBus().failed(message, 
      unlimitedRetry ? getUnhandledExceptionUnlimitedRetryDelay() : requeueDelay, unlimitedRetry);
  }

  /**
   * Checks whether the exception or any exception in its cause chain is an
   * <code>UnlimitedRetryException</code>
   * 
   * @param e -the cause of the retry message
   * @return true if the exception chain contains an {@link UnlimitedRetryException}, false otherwise
   */
  private boolean isUnlimitedRetryException(Exception e) {
    Throwable curr = e;
    boolean unlimitedRetry = false;
    // Follows the target exception for InvocationTargetException and the cause otherwise, stopping
    // at the first null. A cause cycle would loop forever.
    while (curr != null) {
      if (curr instanceof UnlimitedRetryException) {
        unlimitedRetry = true;
        break;
      } else {
        if (curr instanceof InvocationTargetException) {
          curr = ((InvocationTargetException) curr).getTargetException();
        } else {
          curr = curr.getCause();
        }
      }
    }
    return unlimitedRetry;
  }

  /**
   * Helper method to log a stacktrace
   * 
   * @param ex the exception to log
   */
  private void logExceptionStack(Exception ex) {
    if (ex.getCause() != null) {
      // The cause message is logged only when it differs, ignoring case, from the outer message,
      // which avoids duplicate lines.
      if (ex.getCause().getMessage() != null
          && !ex.getCause().getMessage().equalsIgnoreCase(ex.getMessage())) {
        getLogger().error(LogMessages.CAUSED_BY_MESSAGE, ex.getCause().getMessage());
      }
    }

    java.io.ByteArrayOutputStream bstream = new java.io.ByteArrayOutputStream();
    java.io.PrintStream pstream = new java.io.PrintStream(bstream);
    ex.printStackTrace(pstream);
    getLogger().error(LogMessages.EXCEPTION_STACK, bstream.toString());
  }

  /**
   * Returns the delay set in milliseconds for retrying a message if the provider encounters a
   * data-access exception.
   * 
   * @return the delay set in milliseconds for retrying a message if the provider encounters a
   *         data-access exception.
   */
  public long getDataAccessExceptionDelay() {
    return dataAccessExceptionDelay;
  }

  /**
   * Sets the delay in milliseconds for retrying a message if the provider encounters a data-access
   * exception.
   * 
   * @param dataAccessExceptionDelay the delay in milliseconds in between retrying the message
   */
  public void setDataAccessExceptionDelay(long dataAccessExceptionDelay) {
    this.dataAccessExceptionDelay = dataAccessExceptionDelay;
  }

  /**
   * Returns the delay set in milliseconds for retrying a message if the provider is not available
   * to service the request requested by this message. For example, the provider may be down.
   * 
   * @return the delay set in milliseconds for retrying a message if the provider is not available
   *         to service the request requested by this message. For example, the provider may be
   *         down.
   */
  public long getResourceUnavailableExceptionDelay() {
    return resourceUnavailableExceptionDelay;
  }

  /**
   * Sets the delay in milliseconds for retrying a message if the provider is not available to
   * service the request requested by this message. For example, the provider may be down.
   * 
   * @param resourceUnavailableExceptionDelay the delay in milliseconds for retrying a message if
   *        the provider is not available to service the request requested by this message.
   */
  public void setResourceUnavailableExceptionDelay(long resourceUnavailableExceptionDelay) {
    this.resourceUnavailableExceptionDelay = resourceUnavailableExceptionDelay;
  }

  /**
   * Returns the delay set in milliseconds for retrying a message if any non-acknowledged exception
   * was thrown
   * 
   * @return the delay set in milliseconds for retrying a message if any non-acknowledged exception
   *         was thrown
   */
  public long getUnhandledExceptionDelay() {
    return unhandledExceptionDelay;
  }

  /**
   * Sets the delay in milliseconds for retrying a message if any non-acknowledged exception was
   * thrown
   * 
   * @param unhandledExceptionDelay delay in milliseconds for retrying a message if any
   *        non-acknowledged exception was thrown
   */
  public void setUnhandledExceptionDelay(long unhandledExceptionDelay) {
    this.unhandledExceptionDelay = unhandledExceptionDelay;
  }

  /**
   * Returns the value for the delay in milliseconds for retrying a message if {@link
   * UnlimitedRetryException} is thrown
   * 
   * @return the value for the delay in milliseconds for retrying a message if {@link
   *         UnlimitedRetryException} is thrown
   */
  public long getUnhandledExceptionUnlimitedRetryDelay() {
    return unhandledExceptionUnlimitedRetryDelayMS;
  }

  /**
   * Sets the delay in milliseconds for retrying a message if {@link UnlimitedRetryException} is
   * thrown
   * 
   * @param unhandledExceptionUnlimitedRetryDelay value for the delay in milliseconds for retrying a
   *        message if {@link UnlimitedRetryException} is thrown
   */
  public void setUnhandledExceptionUnlimitedRetryDelay(long unhandledExceptionUnlimitedRetryDelay) {
    this.unhandledExceptionUnlimitedRetryDelayMS = unhandledExceptionUnlimitedRetryDelay;
  }

  /**
   * @return the messageBus
   */
  public MessageBus getMessageBus() {
    return messageBus;
  }

  /**
   * @return the staleStateExceptionDelay
   */
  public long getStaleStateExceptionDelay() {
    return staleStateExceptionDelay;
  }

  /**
   * @param staleStateExceptionDelay the staleStateExceptionDelay to set
   */
  public void setStaleStateExceptionDelay(long staleStateExceptionDelay) {
    this.staleStateExceptionDelay = staleStateExceptionDelay;
  }

  /**
   * @param messageBus the messageBus to set
   */
  public void setMessageBus(MessageBus messageBus) {
    this.messageBus = messageBus;
  }

  /**
   * @return the logger
   */
  private LogProxy getLogger() {
    // Created lazily on first use, without synchronization, so concurrent first calls may each
    // build a proxy; the last one assigned is kept.
    if (logger == null) {
      logger = new LogProxy(getClass());
    }
    return logger;
  }

  /**
   * @return the shutdownExceptionDelay
   */
  public long getShutdownExceptionDelay() {
    return shutdownExceptionDelay;
  }

  /**
   * @param shutdownExceptionDelay the shutdownExceptionDelay to set
   */
  public void setShutdownExceptionDelay(long shutdownExceptionDelay) {
    this.shutdownExceptionDelay = shutdownExceptionDelay;
  }

  public long getStaleNotificationStateExceptionDelay() {
    return staleNotificationStateExceptionDelay;
  }

  public void setStaleNotificationStateExceptionDelay(long staleNotificationStateExceptionDelay) {
    this.staleNotificationStateExceptionDelay = staleNotificationStateExceptionDelay;
  }

}
