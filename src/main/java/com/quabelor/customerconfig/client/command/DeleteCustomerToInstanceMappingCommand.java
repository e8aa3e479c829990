/*
 * Removes the link between one customer and an instance by sending an HTTP DELETE to the
 * customer's instance endpoint. It returns true when the call completes without an exception. Any
 * runtime exception is logged through CommandResultHandler and returned as false, so the call
 * never throws.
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
 * Delete the mapping between customer and a quabelor instance
 */
public class DeleteCustomerToInstanceMappingCommand implements Callable<Boolean> {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeleteCustomerToInstanceMappingCommand.class);
    /**
     * The single %s takes the customer id, so "acme" becomes "customer/acme/instance".
     */
    private static final String ENDPOINT_PATTERN = "customer/%s/instance";
    private final String customerId;
    private final CustomerConfigClientRestTemplateFactory factory;

    public DeleteCustomerToInstanceMappingCommand(final String customerId,
                                                  final CustomerConfigClientRestTemplateFactory factory) {
        this.customerId = customerId;
        this.factory = factory;
    }

    @VisibleForTesting
    static final String endpoint(final String customerId) {
        return String.format(ENDPOINT_PATTERN, customerId);
    }

    @Override
    public Boolean call() {

        LogMessageBuilder logMessageBuilder = LogMessageBuilder.builder()
                .withAction(LogMessageBuilder.Action.DELETE)
                .withKeyValue(LogMessageBuilder.KEY_REQUESTPATTERN, ENDPOINT_PATTERN)
                .withOrg(customerId);


        // Uses the normal template, so the timeouts are not multiplied by the slow route factor.
        final RestTemplate rs = factory.getRestTemplate();
        try {
            // Any non-2XX reply raises an exception here, which skips the success log below.
            rs.delete(endpoint(customerId));
            CommandResultHandler.handleSuccess(logMessageBuilder, LOGGER);
            return true;

        } catch (RuntimeException e) {
            // A status exception is logged as a warning with its code; any other failure is logged
            // as an error.
            CommandResultHandler.handleException(logMessageBuilder, e, LOGGER);
            return false;
        }
    }
}
