/*
 * Sends the inventory record of one customer environment to the service as a PATCH request,
 * returning true on success and false on any runtime failure. call puts the five descriptive
 * values both into a log context and into an XmInventory request body, then exchanges that body
 * with the fixed "inventory" endpoint through the factory's slow RestTemplate. Because exchange
 * returns a ResponseEntity, the response is passed to handleSuccess along with the log context,
 * while exceptions go to handleException.
 */
package com.quabelor.customerconfig.client.command;

import com.google.common.annotations.VisibleForTesting;
import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class UpdateInventoryCommand implements Callable<Boolean> {
    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateInventoryCommand.class);

    /**
     * A fixed path with no placeholders, so endpoint() returns it unchanged and takes no
     * arguments.
     */
    private static final String ENDPOINT_PATTERN = "inventory";


    private final String customerId;
    private final String region;
    private final String envType;
    private final String customerName;
    private final String envName;
    private final CustomerConfigClientRestTemplateFactory factory;

    public UpdateInventoryCommand(String customerId,
                                  String region,
                                  String envType,
                                  String customerName,
                                  String envName,
                                  CustomerConfigClientRestTemplateFactory factory) {

        this.customerId = customerId;
        this.region = region;
        this.envType = envType;
        this.customerName = customerName;
        this.envName = envName;
        this.factory = factory;
    }

    @VisibleForTesting
    final static String endpoint() {
        return ENDPOINT_PATTERN;
    }

    @Override
    public Boolean call() {
        final LogMessageBuilder logMessageBuilder = LogMessageBuilder.builder()
                .withAction(LogMessageBuilder.Action.PATCH)
                .withKeyValue("ccRequestPattern", ENDPOINT_PATTERN)
                .withOrg(customerId)
                .withKeyValue("region", region)
                .withKeyValue("envType", envType)
                .withKeyValue("customerName", customerName)
                .withKeyValue("envName", envName);


        // The body carries the same five values that were logged, passed in the constructor order
        // of XmInventory.
        XmInventory xmInventory = new XmInventory(customerId, region, envType, customerName, envName);

        final RestTemplate rs = factory.getSlowRestTemplate();
        try {
            // Void.class tells RestTemplate to discard any response body, so only the status and
            // headers reach handleSuccess.
            ResponseEntity<?> response = rs.exchange(endpoint(), HttpMethod.PATCH, new HttpEntity<>(xmInventory), Void.class);
            CommandResultHandler.handleSuccess(logMessageBuilder, response, LOGGER);
            return true;
        } catch (RuntimeException e) {
            CommandResultHandler.handleException(logMessageBuilder, e, LOGGER);
            return false;
        }
    }


}
