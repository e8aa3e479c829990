/*
 * Assigns a customer to an instance under an environment type by sending a PUT with no body to
 * customer/<id>/instance/<envType>/<instance>. The three values are stored at construction and
 * formatted into the path on each call(). The result is true once the PUT returns, and false after
 * any runtime failure. Both outcomes are logged through CommandResultHandler.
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
import org.springframework.web.client.RestTemplate;

public class MapCustomerToInstanceCommand implements Callable<Boolean> {

    private static final Logger LOGGER = LoggerFactory.getLogger(MapCustomerToInstanceCommand.class);
    /**
     * The placeholders are filled in this order: customer id, env type, instance.
     */
    private static final String ENDPOINT_PATTERN = "customer/%s/instance/%s/%s";

    private final String customerId;
    private final String envType;
    private final String instance;
    private final CustomerConfigClientRestTemplateFactory factory;

    public MapCustomerToInstanceCommand(String customerId, String envType, String instance,
                                        CustomerConfigClientRestTemplateFactory factory) {
        this.customerId = customerId;
        this.envType = envType;
        this.instance = instance;
        this.factory = factory;
    }

    /**
     * For example, endpoint("c1", "prod", "i7") gives "customer/c1/instance/prod/i7". The values
     * are inserted without escaping, and null becomes "null".
     */
    @VisibleForTesting
    static final String endpoint(String customerId, String envType, String instance) {
        return String.format(ENDPOINT_PATTERN, customerId, envType, instance);
    }

    @Override
    public Boolean call() {
        LogMessageBuilder logMessageBuilder = LogMessageBuilder.builder()
                .withAction(Action.PUT)
                .withKeyValue("ccRequestPattern", ENDPOINT_PATTERN)
                .withOrg(customerId)
                .withKeyValue("envType", envType)
                .withKeyValue("instance", instance);

        RestTemplate restTemplate = factory.getRestTemplate();

        try {
            // put sends no body and returns nothing, so success means only that no exception was
            // thrown.
            restTemplate.put(
                    endpoint(customerId, envType, instance),
                    null);

            handleSuccess(logMessageBuilder, LOGGER);
            return true;
        } catch (RuntimeException e) {
            handleException(logMessageBuilder, e, LOGGER);
            // Every RuntimeException, whatever its cause, gives false.
            return false;
        }
    }

}
