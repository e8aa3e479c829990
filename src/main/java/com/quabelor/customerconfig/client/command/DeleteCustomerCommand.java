/*
 * Sends one HTTP DELETE to the customer's inventory endpoint through the factory's normal-timeout
 * template and reports the outcome as a Boolean. A failure is never thrown. Any runtime exception
 * from the request is logged through CommandResultHandler and turned into false.
 */
package com.quabelor.customerconfig.client.command;

import com.google.common.annotations.VisibleForTesting;
import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestTemplate;

/**
 * {@link Callable} command to delete all associated config records to the given customer
 * in the backing store.
 *
 * The command returns true if the deletion is done, and false (after logging the failure)
 * if the request failed.
 */
public class DeleteCustomerCommand implements Callable<Boolean>{

    /**
     * Filled by endpoint() with the customer id, so "acme" becomes "inventory/acme"; the log keeps
     * the raw pattern.
     */
    private static final String ENDPOINT_PATTERN = "inventory/%s";
    private static final Logger LOGGER = LoggerFactory.getLogger(DeleteCustomerCommand.class);

    private final String customerId;
    private final CustomerConfigClientRestTemplateFactory factory;


    public DeleteCustomerCommand(final String customerId, final CustomerConfigClientRestTemplateFactory factory) {
        this.customerId = customerId;
        this.factory = factory;
    }


    @VisibleForTesting
    static final String endpoint(final String customerId) {
        return String.format(ENDPOINT_PATTERN, customerId);
    }

    @Override
    public Boolean call() {

        final LogMessageBuilder logMessageBuilder = LogMessageBuilder.builder()
                .withAction(LogMessageBuilder.Action.DELETE)
                .withKeyValue(LogMessageBuilder.KEY_REQUESTPATTERN, ENDPOINT_PATTERN)
                .withOrg(customerId);


        // Uses the normal template, not the slow one, so the configured connect and socket
        // timeouts apply unscaled.
        final RestTemplate rs = factory.getRestTemplate();
        try {
            // The template's error handler treats every non-2XX status as an error, so a 4XX or
            // 5XX reply throws here.
            rs.delete(endpoint(customerId));
            // delete() yields no response, so the success line is logged at debug with the literal
            // "2XX".
            CommandResultHandler.handleSuccess(logMessageBuilder, LOGGER);
            return true;

        } catch (RuntimeException e) {
            // An HttpStatusCodeException is logged as a warning with its status code; any other
            // runtime exception is logged as an error with its stack trace.
            CommandResultHandler.handleException(logMessageBuilder, e, LOGGER);
            return false;
        }
    }
}
