/*
 * Holds a customer id, environment type and instance name, plus an open-ended map of extra string
 * attributes. Jackson maps the three named properties through their getters and setters. Any other
 * JSON property arrives through the @JsonAnySetter and lands in attributes. On output the
 * @JsonAnyGetter writes the map's entries as top-level properties beside the named ones, so the
 * map itself never appears as a nested field.
 */
package com.quabelor.customerconfig.client.command;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;
import java.util.Map;

public class XmCustomerInstance {

    private String customerId;
    private String envType;
    private String instance;

    @JsonIgnore
    private final Map<String, String> attributes = new HashMap<>();

    public XmCustomerInstance() {}

    public XmCustomerInstance(String customerId, String envType,
                              String instance,
                              Map<String, String> attributes) {
        this.customerId = customerId;
        this.envType = envType;
        this.instance = instance;
        // A null map simply means no extra attributes; entries are copied, so the caller's map is
        // not shared.
        if (attributes != null) {
            this.attributes.putAll(attributes);
        }
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getEnvType() {
        return envType;
    }

    public void setEnvType(String envType) {
        this.envType = envType;
    }

    public String getInstance() {
        return instance;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }

    @JsonAnyGetter
    public Map<String, String> getAttributes() {
        // Returns the live map, so changes made by a caller alter this object.
        return attributes;
    }

    @JsonAnySetter
    public void setAttributes(String name, String value) {
        // A repeated name overwrites the earlier value.
        attributes.put(name, value);
    }
}
