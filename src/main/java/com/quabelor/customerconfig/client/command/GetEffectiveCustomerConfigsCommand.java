/*
 * Fetches the effective configuration of one customer as a key-to-value map. call() formats the
 * customer id into the path and sends a GET, with a no-cache header unless useCache is set.
 * RequestHelper.extractMapFromJson turns the JSON array reply into a map, using each element's
 * "key" and "value" fields. The outcome is logged through CommandResultHandler, and any runtime
 * failure gives an empty map.
 */
package com.quabelor.customerconfig.client.command;

import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleException;
import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleSuccess;
import static com.quabelor.customerconfig.client.command.RequestHelper.createNoCacheHeaders;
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
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class GetEffectiveCustomerConfigsCommand implements Callable<Map<String, String>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(GetEffectiveCustomerConfigsCommand.class);
    /**
     * endpoint fills %s with the raw customer id; the unformatted pattern is what gets logged.
     */
    private static final String ENDPOINT_PATTERN = "effective-customer-configs/%s";
    private static final String PARAM_KEY = "key";
    private static final String PARAM_VALUE = "value";

    private final CustomerConfigClientRestTemplateFactory factory;
    private final String customerId;
    private final boolean useCache;

    public GetEffectiveCustomerConfigsCommand(String customerId, boolean useCache,
                                              CustomerConfigClientRestTemplateFactory factory) {
        this.customerId = customerId;
        this.useCache = useCache;
        this.factory = factory;
    }

    /**
     * For example, endpoint("c42") returns "effective-customer-configs/c42". A null id is
     * formatted as the text "null", and the value is not escaped.
     */
    @VisibleForTesting
    public static final String endpoint(String customerId) {
        return String.format(ENDPOINT_PATTERN, customerId);
    }

    @Override
    public Map<String, String> call() {
        LogMessageBuilder logMessageBuilder = LogMessageBuilder.builder()
                .withAction(Action.GET)
                .withKeyValue("ccRequestPattern", ENDPOINT_PATTERN)
                .withOrg(customerId)
                .withKeyValue("useCache", useCache);

        RestTemplate restTemplate = factory.getRestTemplate();

        try {
            // With useCache false the request carries Cache-Control: no-cache; with it true no
            // headers are added.
            ResponseEntity<ArrayNode> response = restTemplate.exchange(
                    endpoint(customerId),
                    HttpMethod.GET,
                    new HttpEntity<HttpHeaders>(null, !useCache ? createNoCacheHeaders() : null),
                    ArrayNode.class);

            // The map is built before handleSuccess, so an element missing "key" or "value" throws
            // and is logged as a failure. If two elements share a key, the later value wins.
            Map<String, String> result = extractMapFromJson(response.getBody(), PARAM_KEY, PARAM_VALUE);

            handleSuccess(logMessageBuilder, response, LOGGER);
            return result;
        } catch (RuntimeException e) {
            handleException(logMessageBuilder, e, LOGGER);
            // On any failure this returns an empty map, which looks the same as a customer with no
            // configs.
            return new HashMap<>(0);
        }
    }
}
