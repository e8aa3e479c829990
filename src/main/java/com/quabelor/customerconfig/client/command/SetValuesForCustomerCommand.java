/*
 * Writes a list of config key/value pairs for one customer by POSTing them as XmConfig objects to
 * effective-customer-configs/<id>. The constructor rejects a null list and keeps the caller's own
 * list, so changes made to it before call() are what gets sent. call() logs only the number of
 * pairs and converts each pair. It returns true once the POST returns, or false after a logged
 * runtime failure.
 */
package com.quabelor.customerconfig.client.command;

import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleException;
import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleSuccess;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;
import com.quabelor.customerconfig.client.LogMessageBuilder.Action;
import com.quabelor.customerconfig.client.domain.XmConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class SetValuesForCustomerCommand implements Callable<Boolean> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SetValuesForCustomerCommand.class);
    private static final String ENDPOINT_PATTERN = "effective-customer-configs/%s";

    private String customerId;
    private List<Map.Entry<String, String>> keyValuePairs;
    private final CustomerConfigClientRestTemplateFactory factory;

    public SetValuesForCustomerCommand(String customerId, List<Map.Entry<String, String>> keyValuePairs,
                                       CustomerConfigClientRestTemplateFactory factory) {
        // Only the list is checked here; a null customer id is formatted into the path as "null".
        Preconditions.checkNotNull(keyValuePairs);

        this.customerId = customerId;
        this.keyValuePairs = keyValuePairs;
        this.factory = factory;
    }

    @VisibleForTesting
    static final String endpoint(String customerId) {
        return String.format(ENDPOINT_PATTERN, customerId);
    }

    @Override
    public Boolean call() {
        LogMessageBuilder logMessageBuilder = LogMessageBuilder.builder()
                .withAction(Action.POST)
                .withKeyValue("ccRequestPattern", ENDPOINT_PATTERN)
                .withOrg(customerId)
                .withKeyValue("keySize", keyValuePairs.size());

        RestTemplate restTemplate = factory.getRestTemplate();

        // The conversion runs outside the try block, so a null element in the list throws out of
        // call() instead of returning false. The list order is kept, and duplicate keys are all
        // sent.
        List<XmConfig> configs = keyValuePairs.stream()
                .map(kv -> new XmConfig(kv.getKey(), kv.getValue()))
                .collect(Collectors.toList());

        try {
            // Null is passed as the response type; the returned entity is used only for logging.
            ResponseEntity<?> response = restTemplate.postForEntity(
                    endpoint(customerId),
                    configs,
                    null);

            handleSuccess(logMessageBuilder, response, LOGGER);
            return true;
        } catch (RuntimeException e) {
            handleException(logMessageBuilder, e, LOGGER);
            // Any RuntimeException from the POST is logged and gives false.
            return false;
        }
    }
}
