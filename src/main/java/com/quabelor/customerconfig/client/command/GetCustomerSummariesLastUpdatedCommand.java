/*
 * Reads one numeric value from the customer/timestamp endpoint. Each call() sends a GET with a
 * no-store Cache-Control header, takes the "lastUpdate" entry of the returned JSON object as a
 * long, and reports the outcome through CommandResultHandler. Any runtime failure returns -1
 * instead of throwing.
 */
package com.quabelor.customerconfig.client.command;

import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleException;
import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleSuccess;

import com.google.common.annotations.VisibleForTesting;
import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;
import com.quabelor.customerconfig.client.LogMessageBuilder.Action;

import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class GetCustomerSummariesLastUpdatedCommand implements Callable<Long> {

    private static final Logger LOGGER = LoggerFactory.getLogger(GetCustomerSummariesLastUpdatedCommand.class);
    /**
     * The one field read from the response object; any other fields are ignored.
     */
    public static final String LAST_UPDATE_KEY = "lastUpdate";

    private static final String ENDPOINT_PATTERN = "customer/timestamp";

    private final CustomerConfigClientRestTemplateFactory factory;

    public GetCustomerSummariesLastUpdatedCommand(CustomerConfigClientRestTemplateFactory factory) {
        this.factory = factory;
    }

    @VisibleForTesting
    static final String endpoint() {
        return ENDPOINT_PATTERN;
    }

    @Override
    public Long call() {
        LogMessageBuilder logMessageBuilder = LogMessageBuilder.builder()
                .withAction(Action.GET)
                .withKeyValue("ccRequestPattern", ENDPOINT_PATTERN);

        // This request always sends Cache-Control: no-store; unlike the summaries and
        // effective-config commands, it has no useCache switch.
        HttpHeaders headers = RequestHelper.createNoStoreHeaders();

        RestTemplate restTemplate = factory.getRestTemplate();

        try {
            // The ParameterizedTypeReference reads the body as a map of strings to Number, so both
            // integer and fractional JSON values are accepted.
            ResponseEntity<Map<String, Number>> response = restTemplate.exchange(
                    endpoint(),
                    HttpMethod.GET,
                    new HttpEntity<>(null, headers),
                    new ParameterizedTypeReference<Map<String, Number>>() {
                    });

            // This runs before handleSuccess, so a null body or a missing key throws a
            // NullPointerException and is logged as a failure, not a success. longValue truncates,
            // e.g. 12.9 gives 12.
            long result = response.getBody().get(LAST_UPDATE_KEY).longValue();

            handleSuccess(logMessageBuilder, response, LOGGER);
            return result;
        } catch (RuntimeException e) {
            handleException(logMessageBuilder, e, LOGGER);
            // The failure value -1 is returned in place of any exception.
            return -1L;
        }
    }
}
