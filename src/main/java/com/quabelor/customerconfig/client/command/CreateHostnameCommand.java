package com.quabelor.customerconfig.client.command;

import com.google.common.annotations.VisibleForTesting;
import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * {@link Callable} command to create a hostname entry in the backing store.
 * <p>
 * The command returns true if the entry was created, and false (after logging the failure)
 * if the request failed.
 */
public class CreateHostnameCommand implements Callable<Boolean> {

    private static final Logger LOGGER = LoggerFactory.getLogger(CreateHostnameCommand.class);
    private static final String ENDPOINT_PATTERN = "hostname"; //Post method so no arg
    private final String customerId;
    private final String hostname;
    private final String targetHostname;
    private final String targetFailoverHostname;
    private final CustomerConfigClientRestTemplateFactory factory;

    /**
     * Set the parameters to create a hostname command and a template to submit it with.
     *
     * @param customerId             The customer to which all returned entries will belong.
     * @param hostname           The key value to persist (usually, but not mandatorily, the fully qualified hostname)
     * @param targetHostname          The corresponding target of the hostname
     * @param targetFailoverHostname The hostname of the target failover hostname for the host pattern.
     * @param factory            The {@link CustomerConfigClientRestTemplateFactory} to use with this command for custom
     *                           customer configuration.
     */
    public CreateHostnameCommand(String customerId,
                                 String hostname,
                                 String targetHostname,
                                 String targetFailoverHostname,
                                 CustomerConfigClientRestTemplateFactory factory) {
        this.customerId = customerId;
        this.hostname = hostname;
        this.targetHostname = targetHostname;
        this.targetFailoverHostname = targetFailoverHostname;
        this.factory = factory;
    }

    @VisibleForTesting
    static final String endpoint() {
        return ENDPOINT_PATTERN;
    }

    @Override
    public Boolean call() {

        final LogMessageBuilder logMessageBuilder = LogMessageBuilder.builder()
                .withAction(LogMessageBuilder.Action.POST)
                .withKeyValue(LogMessageBuilder.KEY_REQUESTPATTERN, ENDPOINT_PATTERN)
                .withOrg(customerId)
                .withKeyValue("hostname", hostname)
                .withKeyValue("targetHostname", targetHostname)
                .withKeyValue("targetFailoverHostname", targetFailoverHostname);


        final XmHostname xmHostname = new XmHostname(customerId, hostname, targetHostname, targetFailoverHostname);
        // The slow template is used, so this create gets the scaled connect and socket timeouts.
        final RestTemplate rs = factory.getSlowRestTemplate();
        try {
            // A null response type means the body is not read; any non 2XX status surfaces as an
            // exception from the error handler.
            ResponseEntity<?> responseEntity = rs.postForEntity(endpoint(), xmHostname, null);
            CommandResultHandler.handleSuccess(logMessageBuilder, responseEntity, LOGGER);

            return true;

        } catch (RuntimeException e) {
            CommandResultHandler.handleException(logMessageBuilder, e, LOGGER);
            return false;
        }
    }
}
