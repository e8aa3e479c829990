/*
 * Registers a customer environment by POSTing an XmInventory built from five strings to the
 * inventory path. The constructor only stores the values. call() logs them all, builds the body
 * and sends it with the factory's slow template. A 409 Conflict reply is logged and returned as a
 * success, the same as a normal reply. Other client errors and runtime failures are logged and
 * give false.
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
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class RegisterNewCustomerCommand implements Callable<Boolean> {

    private static final Logger LOGGER = LoggerFactory.getLogger(RegisterNewCustomerCommand.class);
    private static final String ENDPOINT_PATTERN = "inventory";

    private final String customerId;
    private final String region;
    private final String envType;
    private final String customerName;
    private final String envName;
    private final CustomerConfigClientRestTemplateFactory factory;

    public RegisterNewCustomerCommand(String customerId, String region, String envType, String customerName,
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
    static final String endpoint() {
        return ENDPOINT_PATTERN;
    }

    @Override
    public Boolean call() {
        LogMessageBuilder logMessageBuilder = LogMessageBuilder.builder()
                .withAction(Action.POST)
                .withKeyValue("ccRequestPattern", ENDPOINT_PATTERN)
                .withOrg(customerId)
                .withKeyValue("region", region)
                .withKeyValue("envType", envType)
                .withKeyValue("customerName", customerName)
                .withKeyValue("envName", envName);

        // The body is built outside the try block from the same five values that were just logged.
        XmInventory xmInventory = new XmInventory(customerId, region, envType, customerName, envName);

        // Uses getSlowRestTemplate, as the hostname-prefix check does.
        RestTemplate restTemplate = factory.getSlowRestTemplate();

        try {
            // Null is passed as the response type; the returned entity is only handed to
            // handleSuccess.
            ResponseEntity<?> response = restTemplate.postForEntity(
                    endpoint(),
                    xmInventory,
                    null);

            handleSuccess(logMessageBuilder, response, LOGGER);
            return true;
        } catch (HttpClientErrorException e) {
            // HttpClientErrorException is a subclass of RuntimeException, so it has to come first;
            // the reverse order would not compile.
            HttpStatus status = e.getStatusCode();
            // A 409 is logged together with its status as a success and returns true.
            if (status == HttpStatus.CONFLICT) {
                handleSuccess(logMessageBuilder, status, LOGGER);
                return true;
            }

            // Any other client error status, e.g. 400, is logged as a failure and falls through to
            // return false.
            handleException(logMessageBuilder, e, LOGGER);
        } catch (RuntimeException e) {
            handleException(logMessageBuilder, e, LOGGER);
        }

        // This line is reached only after a failure has been logged.
        return false;
    }

}
