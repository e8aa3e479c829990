/*
 * Builds the UriTemplateHandler that carries the service's base URL, made from the configured
 * service URL, port and the fixed API prefix.
 */
package com.quabelor.customerconfig.client.command;

import com.quabelor.customerconfig.client.CustomerConfigClientProperties;

import org.springframework.web.util.DefaultUriTemplateHandler;
import org.springframework.web.util.UriTemplateHandler;

public class UrlUtils {

    public static final String API_BASE = "/cv/1/";

    private static String buildBaseUrl(CustomerConfigClientProperties properties) {
        return String.format("%s:%d%s", properties.getServiceURL(), properties.getServicePort(), API_BASE);
    }

    public static UriTemplateHandler buildUriTemplateHandler(CustomerConfigClientProperties properties) {
        DefaultUriTemplateHandler uriTemplateHandler = new DefaultUriTemplateHandler();
        uriTemplateHandler.setBaseUrl(buildBaseUrl(properties));
        return uriTemplateHandler;
    }
}
