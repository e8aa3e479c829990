package com.quabelor.customerconfig.client.command;

import com.google.common.annotations.VisibleForTesting;
import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

/**
 * {@link Callable} command to get the customer instance for the given customer id or hostname.
 * <p>
 * The command does NOT throw any error if any thing goes wrong, instead it returns null.
 */
public class GetCustomerInstanceCommand implements Callable<XmCustomerInstance> {

    private static final Logger LOGGER = LoggerFactory.getLogger(GetCustomerInstanceCommand.class);
    private static final String ENDPOINT_PATTERN_CUSTOMER = "customer/customer-id/%s";
    private static final String ENDPOINT_PATTERN_HOSTNAME = "customer/hostname/%s";
    private final String hostname;
    private final String customerId;
    private final CustomerConfigClientRestTemplateFactory factory;

    public GetCustomerInstanceCommand(final String hostname, final String customerId, final CustomerConfigClientRestTemplateFactory factory) {
        this.hostname = hostname;
        this.customerId = customerId;
        this.factory = factory;
    }

    /**
     * @param customerId The customer id.
     * @return The formatted endpoint w/o host part for the given customer id
     */
    @VisibleForTesting
    static String endpointForCustomer(final String customerId) {
        return String.format(ENDPOINT_PATTERN_CUSTOMER, customerId);
    }

    /**
     * @param hostname The hostname.
     * @return The formatted endpoint w/o host part for the given hostname.
     */
    @VisibleForTesting
    static String endpointForHostname(final String hostname) {
        return String.format(ENDPOINT_PATTERN_HOSTNAME, hostname);
    }

    @Override
    public XmCustomerInstance call() {

        // Hostname might be null or empty string if the command is requested by customer
        final boolean isCustomerRequest = !StringUtils.isEmpty(customerId);
        final LogMessageBuilder logMessageBuilder = LogMessageBuilder.builder()
                .withAction(LogMessageBuilder.Action.GET)
                .withKeyValue(LogMessageBuilder.KEY_REQUESTPATTERN, isCustomerRequest ? ENDPOINT_PATTERN_CUSTOMER : ENDPOINT_PATTERN_HOSTNAME);
        // A non-empty customer id wins; the hostname is used only when the id is null or empty.
        if (isCustomerRequest) {
            logMessageBuilder.withOrg(customerId);
        } else {
            logMessageBuilder.withKeyValue("hostname", hostname);
        }

        final RestTemplate rs = factory.getRestTemplate();
        try {
            ResponseEntity<XmCustomerInstance> response = rs.getForEntity(isCustomerRequest ?
                    endpointForCustomer(customerId) : endpointForHostname(hostname), XmCustomerInstance.class);
            CommandResultHandler.handleSuccess(logMessageBuilder, response, LOGGER);
            // The body may be null if the server sent an empty 2XX response.
            return response.getBody();

        } catch (RuntimeException e) {
            // HTTP status errors (e.g. 404) are logged as error instead of warn.
            CommandResultHandler.handleException(logMessageBuilder, e, LOGGER, true);
            // Null is returned both for HTTP errors and for other runtime failures, so callers
            // cannot tell them apart.
            return null;
        }
    }
}
