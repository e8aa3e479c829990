/*
 * Reads the value of one config key for every customer and returns a map from customer id to
 * value. call() puts the key into the query string and sends a GET. The JSON array reply becomes a
 * map using each element's "customerId" and "value" fields. The outcome is logged through
 * CommandResultHandler, and any runtime failure gives an empty map.
 */
package com.quabelor.customerconfig.client.command;

import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleException;
import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleSuccess;
import static com.quabelor.customerconfig.client.command.RequestHelper.extractMapFromJson;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.common.annotations.VisibleForTesting;
import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;
import com.quabelor.customerconfig.client.LogMessageBuilder.Action;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class GetValuesForAllCustomersCommand implements Callable<Map<String, String>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(GetValuesForAllCustomersCommand.class);
    /**
     * endpoint inserts the key as is; for example, endpoint("timeout") gives
     * "effective-customer-configs?key=timeout".
     */
    private static final String ENDPOINT_PATTERN = "effective-customer-configs?key=%s";
    private static final String PARAM_CUSTOMER_ID = "customerId";
    private static final String PARAM_VALUE = "value";

    private final String key;
    private final CustomerConfigClientRestTemplateFactory factory;

    public GetValuesForAllCustomersCommand(String key, CustomerConfigClientRestTemplateFactory factory) {
        this.key = key;
        this.factory = factory;
    }

    @VisibleForTesting
    static final String endpoint(String key) {
        return String.format(ENDPOINT_PATTERN, key);
    }

    @Override
    public Map<String, String> call() {
        // The pattern, which holds "?" and "=", is logged with withQuotedKeyValue. The key goes in
        // as its own field.
        LogMessageBuilder logMessageBuilder = LogMessageBuilder.builder()
                .withAction(Action.GET)
                .withQuotedKeyValue("ccRequestPattern", ENDPOINT_PATTERN)
                .withKeyValue("key", key);

        RestTemplate restTemplate = factory.getRestTemplate();

        try {
            // No cache headers are sent, unlike the single-customer effective-config read.
            ResponseEntity<ArrayNode> response = restTemplate.getForEntity(
                    endpoint(key),
                    ArrayNode.class);

            // The map is built before handleSuccess, so a malformed element is logged as a
            // failure. If two elements share a customer id, the later value wins.
            Map<String, String> result = extractMapFromJson(response.getBody(), PARAM_CUSTOMER_ID, PARAM_VALUE);

            handleSuccess(logMessageBuilder, LOGGER);
            return result;
        } catch (RuntimeException e) {
            handleException(logMessageBuilder, e, LOGGER);
            // On failure this returns an empty map, the same result as a key that no customer has.
            return new HashMap<>(0);
        }
    }
}
