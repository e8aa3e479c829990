/*
 * Sends one PUT request asking the customer-config service to change the prefix of a hostname, and
 * reports the outcome as true or false instead of throwing. call builds a log context from the
 * hostname and new prefix, formats the relative endpoint with endpoint, and sends the request
 * through the factory's slow RestTemplate. Success and failure both go to CommandResultHandler
 * with that same log context. As a Callable, the command can be handed to an executor.
 */
package com.quabelor.customerconfig.client.command;

import com.google.common.annotations.VisibleForTesting;
import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestTemplate;

public class UpdateHostnamePrefixCommand implements Callable<Boolean> {
    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateHostnamePrefixCommand.class);

    /**
     * Two placeholders, hostname first and new prefix second; for example ("web1", "eu") yields
     * "hostname-prefix?hostname=web1&newHostnamePrefix=eu".
     */
    private static final String ENDPOINT_PATTERN = "hostname-prefix?hostname=%s&newHostnamePrefix=%s";

    private final String hostname;
    private final String hostnamePrefix;
    private final CustomerConfigClientRestTemplateFactory factory;

    public UpdateHostnamePrefixCommand(String hostname, String hostnamePrefix, CustomerConfigClientRestTemplateFactory factory) {
        this.hostname = hostname;
        this.hostnamePrefix = hostnamePrefix;
        this.factory = factory;
    }

    @VisibleForTesting
    final static String endpoint(String hostname, String newHostnamePrefix) {
        // String.format inserts the values exactly as given, with no URL encoding here, and a null
        // argument becomes the text "null".
        return String.format(ENDPOINT_PATTERN, hostname, newHostnamePrefix);
    }

    @Override
    public Boolean call() {
        final LogMessageBuilder logMessageBuilder = LogMessageBuilder.builder()
                .withAction(LogMessageBuilder.Action.PUT)
                .withQuotedKeyValue("ccRequestPattern", ENDPOINT_PATTERN)
                .withKeyValue("hostname", hostname)
                .withKeyValue("hostnamePrefix", hostnamePrefix);

        final RestTemplate rs = factory.getSlowRestTemplate();
        try {
            // The body is null because both parameters travel in the query string. Any
            // RuntimeException from the request becomes a false result rather than reaching the
            // caller.
            rs.put(endpoint(hostname, hostnamePrefix), null);
            CommandResultHandler.handleSuccess(logMessageBuilder, LOGGER);
            return true;
        } catch (RuntimeException e) {
            CommandResultHandler.handleException(logMessageBuilder, e, LOGGER);
            return false;
        }
    }
}
