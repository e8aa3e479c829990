/*
 * Fetches all customer hostname items from the customer/hostnames path with a plain GET and
 * returns them as a list. No cache headers are set. Only the body is used, so the success logger
 * gets no response or status. Any runtime failure is logged and turned into an empty list.
 */
package com.quabelor.customerconfig.client.command;

import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleException;
import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleSuccess;

import com.google.common.annotations.VisibleForTesting;
import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;
import com.quabelor.customerconfig.client.LogMessageBuilder.Action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestTemplate;

public class GetHostnamesCommand implements Callable<List<XmCustomerHostnameItem>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(GetHostnamesCommand.class);
    private static final String ENDPOINT_PATTERN = "customer/hostnames";

    private final CustomerConfigClientRestTemplateFactory factory;

    public GetHostnamesCommand(CustomerConfigClientRestTemplateFactory factory) {
        this.factory = factory;
    }

    @VisibleForTesting
    static final String endpoint() {
        return ENDPOINT_PATTERN;
    }

    @Override
    public List<XmCustomerHostnameItem> call() {
        LogMessageBuilder logMessageBuilder = LogMessageBuilder.builder()
                .withAction(Action.GET)
                .withKeyValue("ccRequestPattern", ENDPOINT_PATTERN);

        RestTemplate restTemplate = factory.getRestTemplate();

        try {
            // getForObject returns only the deserialized body, which is why handleSuccess below
            // receives no response.
            XmCustomerHostnameItem[] result = restTemplate.getForObject(
                    endpoint(),
                    XmCustomerHostnameItem[].class);

            // Success is logged before the array is streamed. A null body then throws in
            // Arrays.stream, is logged again by the catch, and yields an empty list.
            handleSuccess(logMessageBuilder, LOGGER);
            return Arrays.stream(result)
                    .collect(Collectors.toList());
        } catch (RuntimeException e) {
            handleException(logMessageBuilder, e, LOGGER);
            // Each failure returns a new mutable list.
            return new ArrayList<>();
        }
    }
}
