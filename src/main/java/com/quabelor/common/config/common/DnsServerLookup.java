/*
 * Resolves a host name to "name:port" through a DNS SRV query that must return exactly one SRV
 * record. getHostAndPort runs the lookup inside a retryer and turns any failure into an
 * InternalServerException with a message from the MessageSource, except a missing record, which
 * surfaces as NotFoundException. isValid runs the same lookup directly and reports the outcome as
 * a boolean. All lookups share one dnsjava Cache held by the component.
 */
package com.quabelor.common.config.common;

import com.github.rholder.retry.Attempt;
import com.github.rholder.retry.RetryException;
import com.github.rholder.retry.RetryListener;
import com.github.rholder.retry.Retryer;
import com.github.rholder.retry.RetryerBuilder;
import com.github.rholder.retry.StopStrategies;
import com.github.rholder.retry.WaitStrategies;
import com.quabelor.common.config.exception.InternalServerException;
import com.quabelor.springboot.common.exceptions.NotFoundException;

import java.lang.invoke.MethodHandles;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.ThreadSafe;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.xbill.DNS.Cache;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

@Component
@ThreadSafe
@Immutable
public class DnsServerLookup {

  private static final Logger log = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
  /**
   * With a value of 1 the stop strategy ends after the first attempt, so the retryer calls the
   * lookup once and the wait strategy is never reached.
   */
  private static final Integer STOP_AFTER_ATTEMPT = 1;

  /**
   * Shared by every Lookup this component creates, so repeated queries for a name can be answered
   * from cached records.
   */
  private final Cache cache = new Cache();

  @Autowired
  private MessageSource messageSource;

  /**
   * @return the given host name together with the port of its srv record. It's expecting one and only
   * one record
   */
  public @NotNull
  String getHostAndPort(@NotNull final String hostName) {
    try {
      return newRetryer(hostName).call(() -> getHostAndPortNoRetry(hostName));
    } catch (ExecutionException | RetryException | RuntimeException e) {
      // validate's NotFoundException reaches here wrapped by getHostAndPortNoRetry and then by the
      // retryer, so the root cause is checked and rethrown unwrapped; this keeps a missing record
      // distinct from other DNS errors.
      if (ExceptionUtils.getRootCause(e) instanceof NotFoundException) {
        throw (NotFoundException) ExceptionUtils.getRootCause(e);

      }
      String message = getDnsErrorMessage();
      log.error(e.getMessage(), e);
      throw new InternalServerException(message, e);
    }
  }

  /**
   * @return true if given host/record exists on dns server.
   */
  public boolean isValid(String hostName) {
    // Skips the retryer; any failure, including a missing record, is logged and yields false.
    try {
      getHostAndPortNoRetry(hostName);
      return true;
    } catch (Exception e) {
      log.error("Failed to resolve host " + hostName, e);
      return false;
    }
  }

  private String getHostAndPortNoRetry(final String hostName) {
    try {
      // exactly one srv record is expected
      Record[] records = createSrvLookup(hostName).run();
      validate(records, hostName);
      // The result pairs the queried name, not the SRV target, with the record's port; a record on
      // port 5432 for "a.query.consul" gives "a.query.consul:5432".
      return composeHostAndPort(hostName, (SRVRecord) records[0]);
    } catch (UnknownHostException | TextParseException | RuntimeException e) {
      throw new RuntimeException(composeUnableToFetchHostnameMessage(hostName, e), e);
    }
  }

  private void validate(final Record[] records, final String hostName) {
    // The checks run in order: null or empty results mean not found, two or more records are
    // rejected, and a single non-SRV record is rejected.
    if (ArrayUtils.isEmpty(records)) {
      throw new NotFoundException("No srv records were found for host: " + hostName);
    }
    if (records.length != 1) {
      throw new RuntimeException(composeMoreThanOneSrvRecordMessage(hostName, records));
    }
    if (!(records[0] instanceof SRVRecord)) {
      throw new RuntimeException(composeNotSrvRecordMessage(hostName, records[0]));
    }
  }

  private Lookup createSrvLookup(String dns) throws TextParseException, UnknownHostException {
    // Each call builds a new Lookup and SimpleResolver but attaches the shared cache.
    final Lookup lookup = new Lookup(dns, Type.SRV);

    final Resolver resolver = new SimpleResolver();
    lookup.setCache(cache);
    lookup.setResolver(resolver);
    return lookup;
  }

  private String composeUnableToFetchHostnameMessage(String hostName, Throwable exception) {
    return String.format(
        "Unable to fetch hostname from consul dns server for host: %s with message: %s", hostName,
        exception.getMessage());
  }

  private String composeMoreThanOneSrvRecordMessage(String hostName, Record[] records) {
    return String.format(
        "There must only be one srv record present for host: %s. Found records: %s", hostName,
        Arrays.stream(records).map(Record::toString).collect(Collectors.joining(",")));
  }

  private String composeNotSrvRecordMessage(String hostName, Record srvRecord) {
    return String
        .format("The record must be SRV for host: %s. For record: %s", hostName, srvRecord.toString());
  }

  private String composeHostAndPort(String hostname, SRVRecord srvRecord) {
    return String.format("%s:%s", hostname, srvRecord.getPort());
  }

  private Retryer<String> newRetryer(final String hostName) {
    return RetryerBuilder.<String>newBuilder()
        .retryIfExceptionOfType(RuntimeException.class)
        .withRetryListener(getRetryListener(hostName))
        .withWaitStrategy(WaitStrategies.join(WaitStrategies.exponentialWait(100, 30, TimeUnit.SECONDS),
            WaitStrategies.randomWait(100, TimeUnit.MILLISECONDS)))
        .withStopStrategy(StopStrategies.stopAfterAttempt(STOP_AFTER_ATTEMPT))
        .build();
  }

  private RetryListener getRetryListener(final String hostName) {
    return new RetryListener() {
      @Override
      public <V> void onRetry(Attempt<V> attempt) {
        // Attempt 1 is the first call and logs at debug; a later attempt logs its number minus one
        // as the retry count, so attempt 3 is reported as retry 2.
        if (attempt.getAttemptNumber() == 1) {
          log.debug("Trying to fetch the database information for hostname: {}",
              hostName);
        } else {
          log.warn("Retrying to fetch the database information for attempt: {} for hostname: {}",
              attempt.getAttemptNumber() - 1, hostName);
        }
      }
    };
  }

  private String getDnsErrorMessage() {
    // The error text is resolved from the message key using the JVM's default locale.
    String msg = messageSource.getMessage("validation.dns.discovery.db.error", null, Locale.getDefault());

    try {
      RequestContextHolder.currentRequestAttributes();
      // we're ok; we're in the context of a request
    } catch (Exception notInRequest) {
      // not in a request; the message keeps the default locale
    }

    return msg;
  }

}
