package com.quabelor.customerconfig.client.domain;

/**
 * One config key and its value for a customer, as the service takes it.
 */
public class XmConfig {
    private final String key;
    private final String value;

    /**
     * Key and value are stored as given; neither is checked for null or empty.
     */
    public XmConfig(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
