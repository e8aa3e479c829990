/*
 * Deletes the effective configuration settings that match a set of keys for one customer. It sends
 * the keys as a JSON body on an HTTP DELETE over the slow template. Success is logged at debug and
 * returns true. A runtime exception raised inside the try is logged through CommandResultHandler
 * and returned as false.
 */
package com.quabelor.customerconfig.client.command;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.annotations.VisibleForTesting;
import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;

import java.util.Set;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

/**
 * {@link Callable} command to delete all effective customer configurations setting that matches the given keys.
 *
 * The command returns true if the deletion is done, and false (after logging the failure)
 * if the request failed.
 */
public class DeleteKeysForCustomerCommand implements Callable<Boolean> {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeleteKeysForCustomerCommand.class);

    private static final String PARAM_KEY = "key";
    /**
     * The customer id fills %s, so "acme" becomes "effective-customer-configs/acme".
     */
    private static final String ENDPOINT_PATTERN = "effective-customer-configs/%s";
    private final String customerId;
    private final Set<String> keys;
    private final CustomerConfigClientRestTemplateFactory factory;

    public DeleteKeysForCustomerCommand(final String customerId, final Set<String> keys, final CustomerConfigClientRestTemplateFactory factory) {
        this.customerId = customerId;
        this.keys = keys;
        this.factory = factory;
    }


    @VisibleForTesting
    static final String endpoint(final String customerId) {
        return String.format(ENDPOINT_PATTERN, customerId);
    }

    @Override
    public Boolean call() {

        // Only the number of keys is logged, not the keys. keys.size() runs before the try, so
        // keys must be non-null or the exception escapes call().
        final LogMessageBuilder logMessageBuilder = LogMessageBuilder.builder()
                .withAction(LogMessageBuilder.Action.DELETE)
                .withKeyValue(LogMessageBuilder.KEY_REQUESTPATTERN, ENDPOINT_PATTERN)
                .withOrg(customerId)
                .withKeyValue("numKeys", keys.size());


        // The slow template multiplies the connect and socket timeouts by the slow route factor,
        // which allows for a larger delete.
        final RestTemplate rs = factory.getSlowRestTemplate();
        try {
            // The body is built inside the try, so a failure while building the JSON also ends as
            // false rather than escaping.
            final HttpEntity<?> entity = new HttpEntity<>(createJsonArray(keys));
            // exchange is used because RestTemplate.delete cannot carry a request body. Void.class
            // discards any response body.
            rs.exchange(endpoint(customerId), HttpMethod.DELETE, entity, Void.class);

            CommandResultHandler.handleSuccess(logMessageBuilder, LOGGER);
            return true;

        } catch (RuntimeException e) {
            CommandResultHandler.handleException(logMessageBuilder, e, LOGGER);
            return false;
        }
    }

    @VisibleForTesting
    static ArrayNode createJsonArray(final Set<String> keys) {
        final ArrayNode node = new ArrayNode(JsonNodeFactory.instance);
        keys.stream().map(k -> new ObjectNode(JsonNodeFactory.instance).put(PARAM_KEY, k)).forEach(node::add);

        return node;
    }
}
