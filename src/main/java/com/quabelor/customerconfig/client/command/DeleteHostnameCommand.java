package com.quabelor.customerconfig.client.command;

import com.google.common.annotations.VisibleForTesting;
import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestTemplate;

/**
 * {@link Callable} command to delete all associated config records to the given hostname
 * in the backing store.
 * <p>
 * The command returns true if the deletion is done, and false (after logging the failure)
 * if the request failed.
 */
public class DeleteHostnameCommand implements Callable<Boolean> {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeleteHostnameCommand.class);
    private static final String ENDPOINT_PATTERN = "hostname/%s";
    private final String hostname;
    private final CustomerConfigClientRestTemplateFactory factory;

    public DeleteHostnameCommand(final String hostname, CustomerConfigClientRestTemplateFactory factory) {
        this.hostname = hostname;
        this.factory = factory;
    }


    @VisibleForTesting
    static final String endpoint(final String hostname) {
        // The hostname is inserted as given; a null hostname yields "hostname/null".
        return String.format(ENDPOINT_PATTERN, hostname);
    }

    @Override
    public Boolean call() {

        // No org is logged because this command has only a hostname.
        final LogMessageBuilder logMessageBuilder = LogMessageBuilder.builder()
                .withAction(LogMessageBuilder.Action.DELETE)
                .withKeyValue(LogMessageBuilder.KEY_REQUESTPATTERN, ENDPOINT_PATTERN)
                .withKeyValue("hostname", hostname);


        // Uses the slow template, with scaled connect and socket timeouts.
        final RestTemplate rs = factory.getSlowRestTemplate();
        try {
            rs.delete(endpoint(hostname));
            CommandResultHandler.handleSuccess(logMessageBuilder, LOGGER);
            return true;

        } catch (RuntimeException e) {
            CommandResultHandler.handleException(logMessageBuilder, e, LOGGER);
            return false;
        }
    }
}
