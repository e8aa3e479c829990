/*
 * Static helpers shared by the commands: reading a JSON array of objects into a string map,
 * building Cache-Control headers, and formatting a User-Agent value from client properties.
 */
package com.quabelor.customerconfig.client.command;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.quabelor.customerconfig.client.CustomerConfigClientProperties;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpHeaders;

public class RequestHelper {

    private static final String CLIENT_NAME = "Customer Config Client";

    /**
     * Takes one text field as the key and another as the value from each element. For example,
     * [{"key":"a","value":"1"}] with "key" and "value" gives {a=1}. A later duplicate key
     * overwrites the earlier one. A missing field or a null array throws a NullPointerException,
     * and a non-text field maps to null.
     */
    public static Map<String, String> extractMapFromJson(ArrayNode jsonArr, String keyName, String valueName) {
        Map<String, String> result = new HashMap<>();
        for (JsonNode elem : jsonArr) {
            result.put(elem.get(keyName).textValue(), elem.get(valueName).textValue());
        }

        return result;
    }

    public static HttpHeaders createNoCacheHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.setCacheControl("no-cache");

        return headers;
    }

    public static HttpHeaders createNoStoreHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.setCacheControl("no-store");

        return headers;
    }

    /**
     * For example, client version V, service S and service version SV give "Customer Config
     * Client/V (S; SV)". A null property appears as "null".
     */
    public static String buildUserAgentString(CustomerConfigClientProperties properties) {
        return String.format("%s/%s (%s; %s)", CLIENT_NAME,
                properties.getClientVersion(),
                properties.getUserAgentService(),
                properties.getUserAgentServiceVersion());
    }

}
