/*
 * Fetches the list of customer summaries with a GET on the customers path, filtered by two
 * Presence values that become the query string. The constructor only stores its inputs. Each
 * call() builds the path, adds a no-cache header when caching is off, gets a RestTemplate from the
 * factory and sends the request. Success and failure are both reported through
 * CommandResultHandler with a log message built before the request. Any runtime failure inside the
 * request block becomes an empty list instead of an exception.
 */
package com.quabelor.customerconfig.client.command;

import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleException;
import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleSuccess;
import static com.quabelor.customerconfig.client.command.RequestHelper.createNoCacheHeaders;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;
import com.quabelor.customerconfig.client.LogMessageBuilder.Action;
import com.quabelor.customerconfig.client.constants.Presence;
import com.quabelor.customerconfig.client.domain.customer.CustomerSummary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class GetCustomerSummariesCommand implements Callable<List<CustomerSummary>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(GetCustomerSummariesCommand.class);
    /**
     * Logged as the request pattern; endpoint appends the query string to it.
     */
    private static final String ENDPOINT_PATTERN = "customers";

    private final Presence instancePresence;
    private final Presence dbRepGroupPresence;
    private final boolean useCache;
    private final CustomerConfigClientRestTemplateFactory factory;

    public GetCustomerSummariesCommand(Presence instancePresence, Presence dbRepGroupPresence,
                                       boolean useCache, CustomerConfigClientRestTemplateFactory factory) {
        this.instancePresence = instancePresence;
        this.dbRepGroupPresence = dbRepGroupPresence;
        this.useCache = useCache;
        this.factory = factory;
    }

    /**
     * Joins the fixed path and the query string built from both presence values; the exact query
     * text comes from Presence.getQueryStringFromPresenceMap.
     */
    @VisibleForTesting
    static final String endpoint(Presence instancePresence, Presence dbRepGroupPresence) {
        String queryString = buildQueryString(instancePresence, dbRepGroupPresence);
        return ENDPOINT_PATTERN + queryString;
    }

    private static final String buildQueryString(Presence instancePresence, Presence dbRepGroupPresence) {
        // ImmutableMap.of keeps insertion order, so "instance" is offered before "dbrepgroup". It
        // also rejects null values, so a null presence throws a NullPointerException here.
        Map<String, Presence> presenceMap = ImmutableMap.of(
                "instance", instancePresence,
                "dbrepgroup", dbRepGroupPresence);
        return Presence.getQueryStringFromPresenceMap(presenceMap);
    }

    @Override
    public List<CustomerSummary> call() {
        // The query string is built here, outside the try block, so a null presence throws out of
        // call() rather than producing an empty list.
        LogMessageBuilder logMessageBuilder = LogMessageBuilder.builder()
                .withAction(Action.GET)
                .withKeyValue("ccRequestPattern", ENDPOINT_PATTERN)
                .withQuotedKeyValue("ccQueryString", buildQueryString(instancePresence, dbRepGroupPresence));

        // With useCache true no headers are passed; with it false the request carries
        // Cache-Control: no-cache.
        HttpHeaders headers = !useCache
                ? createNoCacheHeaders()
                : null;

        RestTemplate restTemplate = factory.getRestTemplate();

        try {
            ResponseEntity<CustomerSummary[]> response = restTemplate.exchange(
                    endpoint(instancePresence, dbRepGroupPresence),
                    HttpMethod.GET,
                    new HttpEntity<HttpHeaders>(null, headers),
                    CustomerSummary[].class);

            // Success is logged before the body is read. If the body is null, Arrays.stream then
            // throws, the catch below logs that too, and an empty list is returned.
            handleSuccess(logMessageBuilder, response, LOGGER);

            return Arrays.stream(response.getBody())
                    .collect(Collectors.toList());

        } catch (RuntimeException e) {
            // Every RuntimeException from the request or the body conversion ends here, and
            // callers get a new empty list, the same result as having no customers.
            handleException(logMessageBuilder, e, LOGGER);

            return new ArrayList<>();
        }
    }
}
