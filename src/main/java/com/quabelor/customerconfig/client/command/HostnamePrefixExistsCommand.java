/*
 * Asks the service whether a hostname prefix exists by sending a HEAD request to
 * hostname-prefix/<prefix>. A successful reply gives true and a 404 gives false, and both are
 * logged as successes. Any other error is logged as a failure and still returns true, so an error
 * looks the same as an existing prefix.
 */
package com.quabelor.customerconfig.client.command;

import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleException;
import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleSuccess;

import com.google.common.annotations.VisibleForTesting;
import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;
import com.quabelor.customerconfig.client.LogMessageBuilder.Action;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class HostnamePrefixExistsCommand implements Callable<Boolean> {

    private static final Logger LOGGER = LoggerFactory.getLogger(HostnamePrefixExistsCommand.class);
    private static final String ENDPOINT_PATTERN = "hostname-prefix/%s";

    private final String hostnamePrefix;
    private final CustomerConfigClientRestTemplateFactory factory;

    public HostnamePrefixExistsCommand(String hostnamePrefix,
                                       CustomerConfigClientRestTemplateFactory factory) {
        this.hostnamePrefix = hostnamePrefix;
        this.factory = factory;
    }

    @VisibleForTesting
    static String endpoint(String hostnamePrefix) {
        return String.format(ENDPOINT_PATTERN, hostnamePrefix);
    }

    @Override
    public Boolean call() {
        LogMessageBuilder logMessageBuilder = LogMessageBuilder.builder()
                .withAction(Action.HEAD)
                .withKeyValue("ccRequestPattern", ENDPOINT_PATTERN)
                .withKeyValue("hostnamePrefix", hostnamePrefix);

        // Uses the factory's getSlowRestTemplate rather than getRestTemplate.
        RestTemplate restTemplate = factory.getSlowRestTemplate();

        try {
            // Only whether the call throws matters; the returned headers are discarded.
            restTemplate.headForHeaders(endpoint(hostnamePrefix));

            handleSuccess(logMessageBuilder, LOGGER);
            return true;
        } catch (HttpClientErrorException e) {
            // HttpClientErrorException extends RuntimeException, so it must be caught before the
            // general handler below or the code would not compile.
            HttpStatus status = e.getStatusCode();
            // A 404 is an expected answer and is logged as a success together with its status.
            if (status == HttpStatus.NOT_FOUND) {
                handleSuccess(logMessageBuilder, status, LOGGER);
                return false;
            }

            // Other client error statuses, e.g. 403, are logged as failures and fall through to
            // return true.
            handleException(logMessageBuilder, e, LOGGER);
        } catch (RuntimeException e) {
            handleException(logMessageBuilder, e, LOGGER);
        }

        // This line is reached only after a failure has been logged.
        return true;
    }

}
